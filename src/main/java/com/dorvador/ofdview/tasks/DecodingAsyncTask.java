/*
 * Opens a document off the UI thread and reports the result through the open listeners. The
 * background loop waits until OFDViewCore reports a size change, then creates the document from
 * the source and computes the maximum box for it. Any Throwable is returned instead of thrown, so
 * onPostExecute can hand it to the error listener.
 */
package com.dorvador.ofdview.tasks;

import android.os.AsyncTask;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.interfaces.DocumentSource;
import com.dorvador.ofdview.interfaces.OnOpenCompleteListener;
import com.dorvador.ofdview.interfaces.OnOpenErrorListener;
import com.dorvador.ofdview.tools.Logger;

public class DecodingAsyncTask extends AsyncTask<Void, Void, Throwable> {

    private final static String    TAG = "DecodingAsyncTask";
    private              OFDViewCore mOFDViewCore;
    private              OnOpenErrorListener        onOpenErrorListener;
    private              Document document;
    private OnOpenCompleteListener onOpenCompleteListener;
    private DocumentSource docSource;
    private boolean cancelled;

    public DecodingAsyncTask(OFDViewCore ofdViewCore,DocumentSource docSource
            ,OnOpenCompleteListener onOpenCompleteListener,OnOpenErrorListener onOpenErrorListener){
        mOFDViewCore = ofdViewCore;
        this.docSource             = docSource;
        this.onOpenCompleteListener     = onOpenCompleteListener;
        this.onOpenErrorListener        = onOpenErrorListener;
        cancelled = false;
        Logger.i(TAG, "create decode task");
    }


    @Override
    protected Throwable doInBackground(Void... params) {
       // Spins without sleeping until isOnsizeChange returns true; cancelling ends the loop and
       // null is returned.
       while (!isCancelled()){
           if (mOFDViewCore.isOnsizeChange()){
               try {
                   document = docSource.createDocument();
                   Logger.i(TAG, "decode file success");
                   mOFDViewCore.calcuMaxBoxRectf(document);
                   return null;
               }catch (Throwable throwable){
                   Logger.i(TAG, "decode file fail");
                   return throwable;
               }
           }
       }
        return null;
    }

    @Override
    protected void onPostExecute(Throwable throwable) {
        // An error is always reported first; success is reported with the decoded document only
        // when onCancelled has not set the flag.
        if (throwable != null) {
            if ( onOpenErrorListener != null) {
                onOpenErrorListener.onError(throwable);
            }
            return;
        }
        if (!cancelled) {
            if (onOpenCompleteListener != null) {
                onOpenCompleteListener.openComplete(document);
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Recorded so onPostExecute will not report a successful open afterwards.
        cancelled = true;
    }
}

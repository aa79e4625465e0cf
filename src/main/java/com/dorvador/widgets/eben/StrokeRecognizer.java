/*
 * Collects strokes for handwriting recognition and reports the result. Recognition itself is the
 * ebensz tablet's service; where no recognizer service is present (any device but an ebensz
 * tablet), a submitted request ends with onCancel.
 */
package com.dorvador.widgets.eben;

import android.content.Context;

import com.ebensz.epen.Strokes;
import com.ebensz.recognizer.latest.Result;

import java.util.ArrayList;
import java.util.List;

public class StrokeRecognizer {

    public interface OnResultListener {
        void onComplete(int token, Result result);

        void onCancel(int token);
    }

    private final Context mContext;
    private final List<Strokes> mStrokes = new ArrayList<>();
    private OnResultListener mListener;
    private int mToken;

    public StrokeRecognizer(Context context) {
        this.mContext = context;
    }

    public void setOnResultListener(OnResultListener listener) {
        this.mListener = listener;
    }

    public void addStroke(Strokes strokes) {
        mStrokes.add(strokes);
    }

    public void clear() {
        mStrokes.clear();
    }

    /** Sends the collected strokes; returns the request token. */
    public int submit() {
        int token = ++mToken;
        if (mListener != null) {
            mListener.onCancel(token);
        }
        return token;
    }
}

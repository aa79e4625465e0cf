/*
 * Reads and deletes call history rows through the SipContentProvider held by SipContext. It picks
 * a content URI for each view: the base calls URI, a group-by-remote path, an all-calls path, or
 * one record addressed by UUID.
 */
package cn.jaldevel.sc_sip.history;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.storage.SipContentProvider;

public class CallHistoryManager
{
    private Context context;
    private SipContext sipContext;
    
    public CallHistoryManager(Context context, SipContext sipContext){
        this.context = context;
        this.sipContext = sipContext;
    }
    
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder){
    	return sipContext.getSipContentProvider().query(SipContentProvider.URI_CALLS, projection, selection, selectionArgs, sortOrder);
    }
    
    public Cursor queryGroupByRemoteTel(String[] projection, String selection, String[] selectionArgs, String sortOrder){
    	return sipContext.getSipContentProvider().query(Uri.parse("content://" + SipContentProvider.BASE_URI + "/calls/groupby/remote"), projection, selection, selectionArgs, sortOrder);
    }
    
    public Cursor queryAllCalls(String[] projection, String selection, String[] selectionArgs, String sortOrder){
    	return sipContext.getSipContentProvider().query(Uri.parse("content://" + SipContentProvider.BASE_URI + "/calls/all"), projection, selection, selectionArgs, sortOrder);
    }
    
    public Cursor queryByUUID(String uuid){
    	// The uuid becomes the last path segment, and no projection, selection or sort order is
    	// passed.
    	return sipContext.getSipContentProvider().query(Uri.parse("content://" + SipContentProvider.BASE_URI + "/calls/" + uuid), null, null, null, null);
    }
    
    public void deleteData(String localTel){
    	// Removes every row whose remote column equals the argument.
    	sipContext.getSipContentProvider().delete(SipContentProvider.URI_CALLS, "remote = ?", new String[]{localTel});
    }
    
    public void clearDatas(){
    	// Under the ContentProvider contract a null selection matches every row, so this asks the
    	// provider to remove all call rows.
    	sipContext.getSipContentProvider().delete(SipContentProvider.URI_CALLS, null, null);
    }
}

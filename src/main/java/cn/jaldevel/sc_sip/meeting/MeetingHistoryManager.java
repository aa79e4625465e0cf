package cn.jaldevel.sc_sip.meeting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.storage.MeetingContentProvider;

public class MeetingHistoryManager
{
    private Context context;
    private SipContext sipContext;
    
    public MeetingHistoryManager(Context context, SipContext sipContext){
        this.context = context;
        this.sipContext = sipContext;
    }
    
    public void insert(ContentValues values){
    	// values go to the provider as given, and the column names are whatever the caller put in
    	// them.
    	sipContext.getMeetingContentProvider().insert(MeetingContentProvider.URI_MEETINGS, values);
    }
    
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder){
    	return sipContext.getMeetingContentProvider().query(MeetingContentProvider.URI_MEETINGS, projection, selection, selectionArgs, sortOrder);
    }
    
    public Cursor queryGroupByRemoteTels(String[] projection, String selection, String[] selectionArgs, String sortOrder){
    	// Rows are requested under the groupby/remote_tel path segment, and the provider decides
    	// the grouping.
    	return sipContext.getMeetingContentProvider().query(Uri.parse("content://" + MeetingContentProvider.BASE_URI + "/meetings/groupby/remote_tel"), projection, selection, selectionArgs, sortOrder);
    }
    
    public Cursor queryByUUID(String uuid){
    	// This query and deleteByUUID both address one meeting by appending uuid as the last path
    	// segment.
    	return sipContext.getMeetingContentProvider().query(Uri.parse("content://" + MeetingContentProvider.BASE_URI + "/meetings/" + uuid), null, null, null, null);
    }
    
    public void deleteByUUID(String uuid){
    	sipContext.getMeetingContentProvider().delete(Uri.parse("content://" + MeetingContentProvider.BASE_URI + "/meetings/" + uuid), null, null);
    }
    
    public void clearDatas(){
    	// A null selection asks the provider to delete all meeting rows.
    	sipContext.getMeetingContentProvider().delete(MeetingContentProvider.URI_MEETINGS, null, null);
    }
}

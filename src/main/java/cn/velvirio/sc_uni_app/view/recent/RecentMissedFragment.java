/*
 * The call history page of missed calls only: the all-calls page with its query limited to
 * rows whose status is Missed.
 */
package cn.velvirio.sc_uni_app.view.recent;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import cn.jaldevel.sc_sip.SipCallStatusType;

public class RecentMissedFragment extends RecentAllFragment {

    public static RecentMissedFragment getInstance() {
        RecentMissedFragment fragment = new RecentMissedFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = super.onCreateLoader(id, args);
        if (loader instanceof CursorLoader) {
            ((CursorLoader) loader).setSelection("status = ?");
            ((CursorLoader) loader).setSelectionArgs(new String[]{SipCallStatusType.Missed.toString()});
        }
        return loader;
    }
}

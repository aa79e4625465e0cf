package com.caldanor.icity.search.db;

import android.database.Cursor;

import com.caldanor.icity.base.db.BaseDbHelper;
import com.caldanor.icity.ib.ICityDbOperate;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Reads the ids of news the user has opened (table_isread_news), newest first, so the search's
 * news list can grey them out.
 */
public class SearchMoreDbOperate extends ICityDbOperate {
    private static final SearchMoreDbOperate INSTANCE = new SearchMoreDbOperate();

    public static SearchMoreDbOperate getInstance() {
        return INSTANCE;
    }

    public Observable<ArrayList<Integer>> queryIsreadNews() {
        return Observable.fromCallable(() -> {
            ArrayList<Integer> ids = new ArrayList<>();
            try (Cursor cursor = mICityDbHelper.getReadableDatabase().query(BaseDbHelper.TABLE_ISREAD_NEWS,
                    new String[]{BaseDbHelper.ID}, null, null, null, null, BaseDbHelper.READ_TIME + " DESC")) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getInt(0));
                }
            }
            return ids;
        }).subscribeOn(Schedulers.io());
    }
}

/*
 * Lets subclasses supply their own cursor through createCursor() while keeping CursorLoader's
 * change notification. It reads CursorLoader's private mObserver field by reflection at
 * construction and registers it on every cursor it loads, so content changes reach the loader.
 */
package cn.velvirio.sc_uni_app.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import java.lang.reflect.Field;

public abstract class CustomCursorLoader extends CursorLoader {
    private final ContentObserver _observer;

    public CustomCursorLoader(Context context) {
        super(context);
        // findObserver returns null if the field is missing or inaccessible, and that null is what
        // getObserver then hands out.
        _observer = findObserver(this);
    }

    protected abstract Cursor createCursor();

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = createCursor();
        if (cursor != null) {
            // Ensure the cursor window is filled
            cursor.getCount();
            cursor.registerContentObserver(getObserver());
        }
        return cursor;
    }

    protected ContentObserver getObserver() {
        return _observer;
    }

    private static ContentObserver findObserver(Object cursorLoader) {
        try {
            Field mObserver = CursorLoader.class.getDeclaredField("mObserver");
            mObserver.setAccessible(true);
            return (ContentObserver)mObserver.get(cursorLoader);
        }
        catch (Exception e) {
            return null;
        }
    }

}

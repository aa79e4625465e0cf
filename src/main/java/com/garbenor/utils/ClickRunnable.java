/*
 * A Runnable that holds its Context weakly and passes whatever the reference yields to the
 * abstract run(Context), which may be null once the context has been collected.
 */
package com.garbenor.utils;

import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class ClickRunnable implements Runnable{
    WeakReference<Context> mContext;

    public ClickRunnable() {

    }

    public ClickRunnable(Context context) {
        super();
        mContext=new WeakReference<Context>(context);
    }

    public void setContext(Context c) {
        mContext = new WeakReference<Context>(c);
    }

    @Override
    public void run() {
        run(mContext.get());
    }

    abstract public void run(Context context);
}

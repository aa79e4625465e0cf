/*
 * Base for view modules: the constructor inflates the subclass's layout against the parent without
 * attaching it, and callers add getModuleView's result themselves.
 */
package com.caldanor.icity.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class BaseModule {

    protected Context context;
    protected ViewGroup rootView;

    public BaseModule(ViewGroup parentView) {
        LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
        this.context = parentView.getContext();
        // getLayoutRes runs inside this constructor, before subclass fields are initialized, so it
        // must not depend on them.
        rootView = (ViewGroup) inflater.inflate(getLayoutRes(), parentView, false);
    }

    public ViewGroup getModuleView() {
        return rootView;
    }

    protected abstract int getLayoutRes();
}

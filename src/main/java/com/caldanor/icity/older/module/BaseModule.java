/*
 * Base for home-page sections: each subclass gives a layout id, and the constructor inflates it
 * against the fragment's content view and exposes it through getModuleView.
 */
package com.caldanor.icity.older.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldanor.icity.older.view.ElderHomeFragment;

public abstract class BaseModule {

    protected Context context;

    protected ViewGroup rootView;

    protected ElderHomeFragment homeFragment;
    public BaseModule(ElderHomeFragment  homeFragment) {
        this.homeFragment=homeFragment;
        // This runs inside the super constructor, so getLayoutRes must not rely on subclass
        // fields. With attachToRoot false, the inflated view is not added to the content view
        // here.
        View inflate = LayoutInflater.from(context = homeFragment.getContext()).inflate(getLayoutRes(), homeFragment.getContentView(), false);
        this.rootView = (ViewGroup) inflate;
    }
    protected abstract int getLayoutRes();
    public ViewGroup  getModuleView() {
        return rootView;
    }


}

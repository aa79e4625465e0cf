/*
 * Keeps a single selection across a set of views. The group becomes each added view's click
 * listener, records the tapped view and its index, sets View.selected on that view alone, and
 * tells OnSelectChangeListener. Selection can also be set by view or by index; unknown input
 * clears it, and the listener is called even when nothing changed. The class is a Dagger module
 * with an injectable no-argument constructor.
 */
package cn.velvirio.sc_uni_app.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import dagger.Module;

@Module
public class ViewSelectGroup  implements View.OnClickListener{

    private List<View> views = new ArrayList<>();
    
    private int selectedIndex = -1;
    private View selectedView = null;
    
    private OnSelectChangeListener listener = null;
    
    @Inject
    public ViewSelectGroup() {
        
    }

    public void addView(View view) {
        if (views.contains(view)) {
            return;
        }
        views.add(view);
        // Replaces any click listener the view already had.
        view.setOnClickListener(this);
    }
    
    public void removeView(View view) {
        if (views.remove(view)) {
            if (view == selectedView) {
                selectedView = null;
            }
            selectedIndex = null==selectedView ? -1 : views.indexOf(selectedView);
            if (view.hasOnClickListeners()) {
                view.setOnClickListener(null);
            }
        }
    }
    
    public int getViewCount() {
        return views.size();
    }

    public View getSelectedView() {
        return selectedView;
    }

    public void setSelectedView(View v) {
        int v_i = -1;
        if (null!=v) {
            v_i = views.indexOf(v);
        }
        // A null view and a view not in the group both give index -1, which clears the selection.
        if (v_i<0) {
            selectedIndex = -1;
            selectedView = null;
        } else {
            selectedIndex = v_i;
            selectedView = v;
        }
        checkViewsSelection();
        fireListener();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int i) {
        // With 3 views, setSelectedIndex(3) or setSelectedIndex(-1) clears the selection.
        if (i<0 || i>=views.size()) {
            selectedIndex = -1;
            selectedView = null;
        } else {
            selectedIndex = i;
            selectedView = views.get(i);
        }
        checkViewsSelection();
        fireListener();
    }
    
    protected void checkViewsSelection() {
        for (View v : views) {
            v.setSelected(v==selectedView);
        }
    }
    
    @Override
    public void onClick(View view) {
        int v_i = views.indexOf(view);
        // For a view no longer in the group, the group detaches itself and drops selectedView.
        // selectedIndex and the views' selected states stay as they were, and no listener is
        // called.
        if (v_i<0) {
            view.setOnClickListener(null);
            selectedView = null;
        } else {
            selectedIndex = v_i;
            selectedView = view;
            checkViewsSelection();
            fireListener();
        }
    }
    
    public void setListener(OnSelectChangeListener listener) {
        this.listener = listener;
    }
    
    public boolean hasListener() {
        return null!=listener;
    }
    
    protected void fireListener() {
        if (null!=listener) {
            listener.onViewSelectChanged(selectedView, selectedIndex);
        }
    }
    
    public interface OnSelectChangeListener {
        void onViewSelectChanged(View view, int index);
    }
}

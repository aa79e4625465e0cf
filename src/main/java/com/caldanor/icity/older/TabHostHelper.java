/*
 * Builds a two-tab bottom bar inside a given LinearLayout and switches the matching fragments in
 * the activity when a tab is picked. createDefaultFragments must run first: it inflates each tab
 * view, stores its TabSpec in tabs under its index and selects tab 0. setTabSelect restyles the
 * old and new tab and calls setFragmentShow, which reads preIndex to hide the old fragment before
 * preIndex moves. It then notifies the listener. Each fragment is added once, on its first
 * selection, and after that is only hidden or shown.
 */
package com.caldanor.icity.older;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.caldanor.icity.older.view.ElderHomeFragment;
import com.caldanor.icity.older.view.SearchFragment;

public class TabHostHelper {
    public static final String TAG = "TabHostHelper";
    private Context context;
    private FragmentActivity activity;
    private LinearLayout tabHost;
    private OnItemClickListener listener;
    /**
     * -1 means no tab is selected yet, so the first selection has nothing to restyle or hide.
     */
    private int preIndex = -1;

    private final SparseArray<TabSpec> tabs = new SparseArray<>();

    // tab 索引
    public static final int TAB_HOME = 0;
    public static final int TAB_SEARCH = 1;



    // tab id
    private final int[] tabIds = new int[]{TAB_HOME,TAB_SEARCH};
    // tab 对应的页面
    private final Fragment[] fragmentLabel = new Fragment[]{
            new ElderHomeFragment(),new SearchFragment()
    };
    // tab item 名称
    private final int[] tabName = new int[]{R.string.older_home,R.string.older_search};
    // 图标
    private final int[] icSelected = new int[]{
            R.drawable.older_home_selected, R.drawable.older_search_selected
    };
    private final int[] icUnSelected = new int[]{
            R.drawable.older_home_unselected,R.drawable.older_search_unselected
    };



    
    public TabHostHelper(FragmentActivity activity, LinearLayout tabHost){
        this.activity = activity;
        this.context = activity;

        // The helper cannot work without a container, so a null tabHost fails at construction
        // rather than later in createDefaultFragments.
        if(tabHost == null){
            throw new RuntimeException("tabs should not null...");
        }

        this.tabHost = tabHost;
    }
    
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
    
    public void createDefaultFragments(){
        tabs.clear();

        for (int i = 0;i < tabName.length;i++){
            TabSpec spec = new TabSpec(tabIds[i],tabName[i],icSelected[i],icUnSelected[i]);
            // tabhost item view
            ViewGroup tabView = spec.createTab(context);
            // createTab set the view id to tabIds[i], which equals i, so the id is the tab's
            // index.
            tabView.setOnClickListener(v -> setTabSelect(v.getId()));
            // Zero width with weight 1 splits the bar evenly; two tabs on a 1080 px bar get 540 px
            // each.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            // 将item添加至容器
            tabHost.addView(tabView,layoutParams);
            // 存储tabhost对象，这里主要用于改变UI
            tabs.put(i,spec);
        }
        // 默认选中第一项
        setTabSelect(0);
    }

    /**
     * 选中创建的tab
     * @param idx tab 索引
     */
    public void setTabSelect(int idx){
        // Re-selecting the current tab changes nothing on screen, but it still reaches the
        // listener below.
        if(idx != preIndex){
            if(preIndex >= 0){
                tabs.get(preIndex).setSelectedState(false);
            }
            // 改变选中状态
            tabs.get(idx).setSelectedState(true);
            // 切换页面
            setFragmentShow(idx);
            // preIndex is updated only after setFragmentShow, because that method uses the old
            // value to find the fragment to hide.
            preIndex = idx;
        }

        if(listener != null) listener.onClicked(idx);
    }

    public interface OnItemClickListener{
        void onClicked(int index);
    }

    private class TabSpec{
        int tabId;
        int tvResId;
        int icSelected;
        int icUnSelected;
        ImageView imageView;
        TextView name;
        Fragment fragment;

        public TabSpec(int tabId, int tvResId, int icSelected, int icUnSelected) {
            this.tabId = tabId;
            this.tvResId = tvResId;
            this.icSelected = icSelected;
            this.icUnSelected = icUnSelected;
        }

        /**
         * Sets the label text again as well as the color, so the tab shows its title whatever its
         * state was before.
         */
        public void setSelectedState(boolean selected){
            // 改变字体颜色，同时在未选中时绘制不同图片
            name.setText(tvResId);
            name.setTextColor(selected ? ContextCompat.getColor(context, R.color.color_2F5EEB) :ContextCompat.getColor(context, R.color.color_666666));
            if (selected){
                // 选中状态
                imageView.setImageResource(icSelected);
            }
            else {
                imageView.setImageResource(icUnSelected);
            }
        }

        public ViewGroup createTab(Context context){
            // 获取tab item
            ViewGroup view = (ViewGroup) View.inflate(context, R.layout.older_tab_item,null);
            view.setId(tabId);
            // 获取两个控件
            imageView = view.findViewById(R.id.tab_icon);
            name = view.findViewById(R.id.tab_text);
            name.setText(tvResId);
            name.setTextColor(ContextCompat.getColor(context, R.color.color_666666));
            // 设置默认图标为未选中图标
            imageView.setImageResource(icUnSelected);

            return view;
        }

        /**
         * Remembering the fragment on the spec is what makes later switches show or hide it
         * instead of adding it again.
         */
        public Fragment createFragment(Fragment fragment){
            this.fragment = fragment;
            return fragment;
        }
    }


    /**
     * 导航页面切换
     * @param index tab 索引
     */
    public void setFragmentShow(int index) {
        // Negative indexes are rejected before any transaction starts, so no half-built
        // transaction is left behind.
        if (index < 0) {
            throw new RuntimeException("index should not < 0");
        }

        // 获取页面管理器切换页面
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        // 获取事务，切换fragment
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // 隐藏之前显示的Fragment
        if (preIndex >= 0) {
            Fragment preFragment = tabs.get(preIndex).fragment;
            if (preFragment != null) {
                transaction.hide(preFragment);
            }
        }

        // 获取当前应当切换的Fragment
        Fragment currentFragment = tabs.get(index).fragment;
        // On a first visit the tab's fragment is attached to shell_container and recorded; on
        // later visits it is only shown.
        if (currentFragment == null) {
            Fragment fragment = tabs.get(index).createFragment(fragmentLabel[index]);
            transaction.add(R.id.shell_container, fragment);
        } else {
            transaction.show(currentFragment);
        }
        // commitAllowingStateLoss does not throw after the activity state is saved, but a switch
        // made then may be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }
    
}

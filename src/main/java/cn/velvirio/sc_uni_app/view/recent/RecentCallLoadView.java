/*
 * A ListView with a footer row that asks for more data when the user stops scrolling at the end of
 * the list. Reaching the bottom calls LoadMoreListViewCallback.onLoadMore, shows the footer with a
 * loading text and sets isLoading. The owner then reports the result by posting
 * EVENT_LISTVIEW_LOADRESULT to the handler returned by getHandler. That message clears isLoading
 * and hides the footer, or shows "no more data" for a second first.
 */
package cn.velvirio.sc_uni_app.view.recent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;

/**
 * 最近联系人子列表 View
 */
public class RecentCallLoadView extends ListView implements AbsListView.OnScrollListener{
    
    View mFooterView;
    TextView mFooterText;
    View mFooterProgress;
    

    /**
     * Last values from onScroll, used by onScrollStateChanged to tell whether the final row is on
     * screen.
     */
    int mTotalItemCount = 0;
    int mVisibleItemCount = 0;
    int mFirstVisibleItem = -1;
    /**
     * Set when a load-more request starts; EVENT_LISTVIEW_LOADRESULT clears it, so repeated idle
     * scrolls don't fire while a load is pending.
     */
    boolean isLoading = false;
    
    public static final int EVENT_LISTVIEW_LOADRESULT = 0;
    private static final int EVENT_REMOVE_FOOTERVIEW = 1;
    
    private Handler mHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case EVENT_LISTVIEW_LOADRESULT:
                isLoading = false;
                // arg1 0 means rows were added; any other value shows the end-of-data text and
                // hides the footer one second later.
                if (msg.arg1 == 0) {
                    mFooterView.setVisibility(View.GONE);
                } else {
                    mFooterText.setText("无更多数据");
                    mHandler.sendEmptyMessageDelayed(EVENT_REMOVE_FOOTERVIEW,1000);
                }
                break;
                
            case EVENT_REMOVE_FOOTERVIEW :
                mHandler.removeMessages(EVENT_REMOVE_FOOTERVIEW);
                mFooterView.setVisibility(View.GONE);
                break;
            default:
                break;
            
            }
            
            return false;
        }
    });
    
    /**
     * Overrides View.getHandler so messages sent by the owning activity reach mHandler's callback.
     */
    public Handler getHandler() {
        return mHandler;
    }
    
    public RecentCallLoadView(Context context){
        super(context);
        init(context);
    }
    public RecentCallLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    

    LoadMoreListViewCallback mListViewCallback;
    
    public static interface LoadMoreListViewCallback{
        public void onLoadMore();
    }
    
    private void init(Context context) {
        mListViewCallback = null;
        setOnScrollListener(this);
        setFooterDividersEnabled(false);
        mFooterView = View.inflate(context, R.layout.list_footer_view, null); //此处添加底部布局
        mFooterText = mFooterView.findViewById(R.id.footerText);
        setItemsCanFocus(false);
        addFooterView(mFooterView);
    }

    
    public void setListViewCallback(LoadMoreListViewCallback callback){
        mListViewCallback = callback;
    }
    
    /**
     * Fires only when scrolling stops, the adapter has more than three entries and the last
     * visible position reaches the total count. It then runs if the footer is GONE (8) or VISIBLE
     * (0), with no load pending.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastVisibleItem = mFirstVisibleItem + mVisibleItemCount;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && mFooterView != null 
                && getAdapter().getCount() > 3 && lastVisibleItem >= mTotalItemCount) {
            int visibility = mFooterView.getVisibility();
            if (((8 == visibility) || (visibility == 0)) && !isLoading) {
                mHandler.removeMessages(EVENT_REMOVE_FOOTERVIEW);
                mFooterView.setVisibility(View.VISIBLE);
                isLoading = true;
                mFooterText.setText("正在加载");
                if(mListViewCallback != null) mListViewCallback.onLoadMore();
            }
        }
    }
    
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.mTotalItemCount = totalItemCount;
        this.mFirstVisibleItem = firstVisibleItem;
        this.mVisibleItemCount = visibleItemCount; }
    
    
    /**
     * Measuring the height with AT_MOST and a very large size makes the list take the height of
     * all its rows instead of a bounded scrolling area.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

/*
 * Shows one contact's call history: the header shows the contact from the "item" intent extra, and
 * the list below shows the calls matching its number and running number, newest first. On each
 * resume, initData restarts a CursorLoader over the SIP call-history manager. onLoadFinished turns
 * the cursor into callItems, and loadMoreItem then shows them a page of PAGE_NUM at a time in a
 * RecentCallLoadView. The list asks for the next page through its LoadMoreListViewCallback, and
 * loadMoreItem reports back by posting EVENT_LISTVIEW_LOADRESULT to the list's handler. A
 * ContentObserver on the calls URI either inserts a single changed call at the top or reloads
 * everything.
 */
package cn.velvirio.sc_uni_app.view.recent;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.CallUtil;
import cn.velvirio.sc_uni_app.utils.CustomCursorLoader;
import cn.velvirio.sc_uni_app.utils.FileUtils;
import cn.velvirio.sc_uni_app.utils.UIUtils;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.vo.CallItem;
import cn.jaldevel.sc_sip.SipCallMediaType;
import cn.jaldevel.sc_sip.SipCallStatusType;
import cn.jaldevel.sc_sip.storage.SipContentProvider;

import com.google.android.material.appbar.AppBarLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.OrgMember;

/**
 * 最近联系人子列表页面
 */
public class RecentCallItemActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = RecentCallItemActivity.class.getName();

    public static final int LOADER_HISTORY = 1001;

    /**
     * Unit sizes used by formatDuration to split a seconds count into days, hours, minutes and
     * seconds.
     */
    private static final int SECONDS_PER_DAY = 86400;
    private static final int SECONDS_PER_HOUR = 3600;
    private static final int SECONDS_PER_MINUTE = 60;

    protected Toolbar toolbar;
    protected TextView toolbarText;
    protected AppBarLayout appBarLayout;

    RecentCallLoadView listView;
    /**
     * Page size for loadMoreItem and for the scroll position chosen after a load-more.
     */
    private static final int PAGE_NUM = 20;                          //每页的条目数
    /**
     * Number of rows of callItems currently handed to the adapter; it only grows in steps of
     * PAGE_NUM, capped at callItems.size().
     */
    private int mCurrentItemIndex = 0;                                    //当前已加载的条目索引
    /**
     * Every row from the last loader result; the adapter only ever gets a prefix of it.
     */
    private ArrayList<CallItem> callItems = new ArrayList<>();
    private SimpleRecentCallAdapter listAdapter;
    ImageView videoCallBtn, audioCallBtn, sendMsgView;

    TextView tvSendMsg;
    View loadingView;
    TextView userLabel, nameLabel, telLabel, departLabel, mobileTel;
    LinearLayout departLayout;
    LinearLayout mobileInfoView;
    private CallItem item;
    private ContentObserver contentObserver;
    ContactManager contactManager;

    private String lastDate;

    @Override
    public int getLayoutId() {
        return R.layout.activity_recent_item;
    }

    /**
     * Views must be bound by initEvent before the offset listener and the header are set up, since
     * both use those fields straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initEvent();
        contactManager = ContactManager.getInstance(this);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Fully expanded (offset 0) hides the toolbar title, and fully collapsed shows it.
                // Between those, the title shows only once the collapse passes 255 pixels: an
                // offset of -300 gives 255-300 = -45, so it shows, while -100 gives 155, so it
                // stays hidden.
                if (0 == offset) {
                    toolbarText.setVisibility(View.GONE);
                } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
                    toolbarText.setVisibility(View.VISIBLE);
                } else {
                    int ii = 255 - Math.abs(offset);
                    if (ii < 0) {
                        Log.e("alpha", ii + "");
                        toolbarText.setVisibility(View.VISIBLE);
                    } else {
                        toolbarText.setVisibility(View.GONE);
                    }
                }
            }
        });

        UIUtils.setActionBarMenu(this, true);
        UIUtils.enableActionBarBack(this);

        item = (CallItem) this.getIntent().getSerializableExtra("item");
        if (item != null) {
            telLabel.setText(item.tel);
            // An empty department hides the whole department row instead of showing a blank value.
            if (item.department.equals("")) {
                departLayout.setVisibility(View.GONE);
            } else {
                departLayout.setVisibility(View.VISIBLE);
                departLabel.setText(item.department);
            }
            // Runs here because buildMobileTel reads the item field that was just set.
            buildMobileTel();
            ((View) telLabel.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    makeCall("voice_call", item.tel);
                }
            });

            videoCallBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeCall("video_call", item.tel);
                }
            });
            audioCallBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    makeCall("voice_call", item.tel);
                }
            });
            String name;
            // The avatar label keeps only the last two characters of the name: a three-character
            // name shows its final two, and names of two or fewer show whole.
            if (item.name.length() > 2) {
                name = item.name.substring(item.name.length() - 2);
                userLabel.setText(name);
            } else {
                userLabel.setText(item.name);
            }
            toolbarText.setText(item.name);
            nameLabel.setText(item.name);
        }

        // After a page is added the adapter is replaced, so the selection moves to the first new
        // row. With 40 rows shown it selects position 20, the start of the second page; on the
        // first page it uses mCurrentItemIndex itself.
        callback = new RecentCallLoadView.LoadMoreListViewCallback() {
            @Override
            public void onLoadMore() {
                loadMoreItem();
                if ((mCurrentItemIndex - PAGE_NUM) > 0) {
                    listView.setSelection(mCurrentItemIndex - PAGE_NUM);
                } else {
                    listView.setSelection(mCurrentItemIndex);
                }
            }
        };
        listView.setListViewCallback(callback);
        // From here on, changes to the call store update this list until onDestroy unregisters the
        // observer.
        initDataObserver();
    }

    private void initEvent() {
        appBarLayout = findViewById(R.id.appbar_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbarText = findViewById(R.id.toolbar_title);
        userLabel = findViewById(R.id.user_label);
        nameLabel = findViewById(R.id.name_label);
        telLabel = findViewById(R.id.tel);
        departLabel = findViewById(R.id.depart);
        departLayout = findViewById(R.id.departLayout);
        mobileTel = findViewById(R.id.mobile_phone_tel);

        videoCallBtn = findViewById(R.id.video_call);
        listView = findViewById(R.id.listView);
        loadingView = findViewById(R.id.loading);
        mobileInfoView = findViewById(R.id.second_phone);
        sendMsgView = findViewById(R.id.btn_msg);
        tvSendMsg = findViewById(R.id.tv_msg);
        audioCallBtn = findViewById(R.id.btn_call);
    }

    @Override
    public void initView() {
    }

    /**
     * Posting initData 10 ms later makes it run after onResume returns, on the main thread. The
     * history is reloaded every time the activity comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // 查询数据
                initData();
            }
        }, 10);
    }

    private RecentCallLoadView.LoadMoreListViewCallback callback = null;

    @Override
    protected void onDestroy() {
        destroyDataObserver();
        super.onDestroy();
    }

    /**
     * Back is handled by back() so the slide-out animation is used; returning true stops the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void back() {
        finish();
        lastDate = null;
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * 点击发起呼叫
     */
    private void makeCall(String callType, String tel) {
        CallUtil.makeCall(this, sipContext, callType, tel);
    }

    /**
     * 初始数据监听器
     */
    private void initDataObserver() {
        // Watches SipContentProvider.URI_CALLS and its descendants. The observer's Handler,
        // created on the main thread, delivers onChange there, so the adapter can be touched
        // directly.
        ContentResolver contentResolver = this.getContentResolver();
        contentResolver.registerContentObserver(
                SipContentProvider.URI_CALLS, true,
                contentObserver = new ContentObserver(new Handler()) {

                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        // A last path segment other than "calls" is taken as one call's UUID: that
                        // call is loaded and, if it belongs to this contact, put at the top of the
                        // current adapter. A change to the whole collection instead restarts the loader.
                        String uuid = uri.getLastPathSegment();
                        if (!"calls".equals(uuid)) {
                            CallItem callItem = null != item ? loadItem(uuid) : null;
                            if (null != listAdapter && null != callItem) {
                                listAdapter.insertItem(0, callItem);
                            }
                        } else {
                            initData();
                        }
                    }

                });
    }

    private void destroyDataObserver() {
        if (null != contentObserver) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    /**
     * 组装呼叫记录
     */
    private CallItem buildItem(Cursor cursor) {
        // Builds a row from the current cursor position without moving it. Unknown or unparsable
        // "type" text falls back to SipCallMediaType.None, and unknown "status" text falls back to
        // Missed.
        CallItem item = null;

        String typeString = cursor.getString(cursor.getColumnIndex("type"));
        SipCallMediaType mType = SipCallMediaType.None;
        try {
            mType = SipCallMediaType.valueOf(typeString);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        String statusString = cursor.getString(cursor.getColumnIndex("status"));
        SipCallStatusType status = SipCallStatusType.Missed;
        try {
            status = SipCallStatusType.valueOf(statusString);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        String tel = cursor.getString(cursor.getColumnIndex("remote_id"));
        long time = cursor.getLong(cursor.getColumnIndex("start"));
        // If the cursor has no "end" column, 0 is used; otherwise the stored "end" value is passed
        // on as the end time, from which CallItem works out the duration.
        long duration = cursor.getColumnIndex("end") < 0 ? 0
                : cursor.getLong(cursor.getColumnIndex("end"));

        // The remote number is passed in both of the first two string positions, and the
        // department is empty.
        item = new CallItem(status, tel, tel, "", time, duration, 0, mType);
        return item;
    }

    /**
     * Returns null when the UUID matches no row of this contact's calls (the loader's number and
     * running number) or the query throws; the cursor is closed in every case.
     */
    private CallItem loadItem(String uuid) {
        CallItem item = null;

        Cursor cursor = null;
        try {
            cursor = sipContext.getCallHistoryManager().query(null, "uuid=? AND remote=? AND running_num=?",
                    new String[]{uuid, this.item.tel, this.item.runningNum + ""}, null);
            if (null != cursor && cursor.moveToNext()) {
                item = buildItem(cursor);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            FileUtils.closeIO(cursor);
        }

        return item;
    }

    /**
     * Looks up the organisation member by the call's number. The second-phone row shows only when
     * that member has a non-empty mobile number, and tapping the row places a voice call to it.
     */
    private void buildMobileTel() {
        if (item == null) {
            return;
        }
        ContactManager contactManager = ContactManager.getInstance(this);
        OrgMember orgMember = contactManager.getOrgMemberByTel(item.tel);
        if (orgMember == null) {
            mobileInfoView.setVisibility(View.GONE);
            return;
        }
        final String mobile = orgMember.getMemMobile();
        if (mobile != null && !mobile.equals("")) {
            mobileInfoView.setVisibility(View.VISIBLE);
            mobileTel = findViewById(R.id.mobile_phone_tel);
            mobileTel.setText(mobile);
            mobileInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    makeCall("voice_call", mobile);
                }
            });
        } else {
            mobileInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * 数据查询
     */
    private void initData() {
        // restartLoader drops any earlier query for LOADER_HISTORY, so each call runs a fresh
        // query. The loading view stays visible until onLoadFinished calls stopLoading.
        getSupportLoaderManager().restartLoader(LOADER_HISTORY, null, this);
        playLoading();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        if (LOADER_HISTORY == id) {
            // The cursor comes from the call-history manager, not a content URI. Projection is
            // left unset, and the selection, arguments and sort order set below are passed
            // through.
            CursorLoader cursorLoader = new CustomCursorLoader(RecentCallItemActivity.this) {

                @Override
                protected Cursor createCursor() {
                    return sipContext.getCallHistoryManager().query(getProjection(), getSelection(),
                            getSelectionArgs(), getSortOrder());
                }

            };
            // Filters on the remote number and running number of the item read from the intent in
            // onCreate, newest start time first.
            cursorLoader.setSelection("remote=? AND running_num=?");
            cursorLoader.setSelectionArgs(new String[]{item.tel, item.runningNum + ""});
            cursorLoader.setSortOrder("start DESC");
            loader = cursorLoader;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null result shows a short "load data fail!" toast and stops the loading view.
        if (loader == null || cursor == null) {
            Toast.makeText(this, "load data fail!", Toast.LENGTH_SHORT).show();
            stopLoading();
            return;
        }
        if (LOADER_HISTORY == loader.getId()) {
            // Every row is read into memory; loadMoreItem then decides how many of them the list
            // shows.
            callItems.clear();
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                callItems.add(buildItem(cursor));
            }
            loadMoreItem();
            //加载完成就停止转动
            stopLoading();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * 加载更多
     */
    public void loadMoreItem() {

        // Shows one more page of callItems. With 45 rows the visible count goes 0→20, then 40,
        // then 45. A further call finds it equal to the size and sends arg1 = 1, which makes the
        // list show its "no more data" footer.
        ArrayList<CallItem> items = new ArrayList<CallItem>();
        Message msg = Message.obtain();
        msg.what = RecentCallLoadView.EVENT_LISTVIEW_LOADRESULT;
        if (callItems.size() == mCurrentItemIndex) {
            msg.arg1 = 1;
            listView.getHandler().sendMessage(msg);
            return;
        }

        if (callItems.size() <= mCurrentItemIndex + PAGE_NUM)
            mCurrentItemIndex = callItems.size();
        else
            mCurrentItemIndex += PAGE_NUM;


        for (int i = 0; i < mCurrentItemIndex; i++) {
            items.add(callItems.get(i));
        }

        msg.arg1 = 0;

        // A new adapter holding the first mCurrentItemIndex rows replaces the old one, which
        // resets the scroll position; the onLoadMore callback then sets the selection again.
        listAdapter = new SimpleRecentCallAdapter(this, items);
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        // arg1 = 0 tells the list that loading finished with rows added, so it clears its loading
        // flag and hides the footer.
        listView.getHandler().sendMessage(msg);
    }

    /**
     * Adapter for the history rows. Every row is disabled, so none can be clicked. A date header
     * shows only where a row's day differs from the row before.
     */
    class SimpleRecentCallAdapter extends RecentCallAdapter {

        public SimpleRecentCallAdapter(Context context, List<CallItem> items) {
            super(null, context, items);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CallItem item = getItem(position);
            boolean isShowDetail = true;
            // The first row always shows its date header.
            if (position > 0) {
                CallItem lastCallitem = getItem(position - 1);
                isShowDetail = isShowedTimeShow(lastCallitem, item);
            }

            if (null == item) {
                return null;
            }

            // 创建视图
            View callItemView = convertView;
            if (null == callItemView) {
                callItemView = createView(parent, item);
            }

            // 初始化数据
            if (null != callItemView) {
                setupView(callItemView, item, isShowDetail);
            }
            return callItemView;
        }

        /**
         * Compares only the yyyy/MM/dd part before the space in the formatted time, so two calls
         * on the same day at different hours count as equal.
         */
        private boolean isShowedTimeShow(CallItem item1, CallItem item2) {
            String lastDateTmp = getDate(item1.time);
            String lastDateRes = lastDateTmp.substring(0, lastDateTmp.indexOf(" "));

            String currentDateTmp = getDate(item2.time);
            String currendDateRes = currentDateTmp.substring(0, currentDateTmp.indexOf(" "));

            return !currendDateRes.equals(lastDateRes);
        }

        @Override
        protected View createView(ViewGroup parent, CallItem item) {
            return UIUtils.loadView(context, parent, R.layout.item_recent_call_complex);
        }

        /**
         * Fills a recycled or new row. The label shows the call direction, the header shows the
         * date, and the time line keeps the text between the space and the last colon, so
         * "14:05:33" becomes "14:05". The icon is the phone icon for audio and the video icon for
         * anything else.
         */
        private void setupView(View view, CallItem item, boolean isShowDetial) {
            if (null == view || null == item) {
                return;
            }
            String timestr = getDate(item.time);
            String selectDate = timestr.substring(0, timestr.indexOf(" "));
            RelativeLayout showDate = view.findViewById(R.id.show_date);
            TextView ctype = view.findViewById(R.id.call_type);
            TextView duration = view.findViewById(R.id.duration);
            TextView ctime = view.findViewById(R.id.time);
            TextView cdate = view.findViewById(R.id.date);
            ImageView imageView = view.findViewById(R.id.type_img);

            if (null != ctype) {
                // Any other status leaves the label with whatever text the row already had, which
                // can come from a recycled row.
                switch (item.type) {
                    case Incoming:
                        ctype.setText("呼入");
                        break;
                    case Outgoing:
                        ctype.setText("呼出");
                        break;
                    case Missed:
                        ctype.setText("未接");
                        break;
                    case Failed:
                        ctype.setText("未接通");
                        break;

                    default:
                        break;
                }
            }

            if (isShowDetial) {
                showDate.setVisibility(View.VISIBLE);
                cdate.setText(selectDate);
            } else {
                showDate.setVisibility(View.GONE);
            }
            if (null != duration) {
                duration.setText(formatDuration(item.duration));
            }

            if (null != ctime) {
                int lastIndexOfColon = timestr.lastIndexOf(":");
                ctime.setText(timestr.substring(timestr.indexOf(" ") + 1, lastIndexOfColon));
            }

            if (null != imageView) {
                if (item.mType == SipCallMediaType.Audio) {
                    imageView.setImageResource(R.drawable.icon_list_dianhua);
                } else {
                    imageView.setImageResource(R.drawable.icon_list_shipin);
                }
            }

        }

    }

    /**
     * 播放加载动画
     */
    private void playLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 停止加载动画
     */
    private void stopLoading() {
        // Clears any animation running on the loading view before hiding it.
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 格式化时间
     */
    String formatDuration(long duration) {
        // Takes milliseconds and works in whole seconds, dropping each unit it uses and leaving
        // out zero units. For example, 3,725,000 ms is 3725 s: that gives 1 hour with 125 left,
        // then 2 minutes with 5 left, so the output is 1, 2 and 5 with the localised unit strings.
        // Each unit is split off only when strictly greater than its size, so an input under one
        // second gives an empty string.
        int temp = (int) Math.floor(duration / 1000);
        int day = 0, hour = 0, minute = 0, second = 0;

        if (temp > SECONDS_PER_DAY) {
            day = temp / SECONDS_PER_DAY;
            temp -= SECONDS_PER_DAY * day;
        }
        if (temp > SECONDS_PER_HOUR) {
            hour = temp / SECONDS_PER_HOUR;
            temp -= SECONDS_PER_HOUR * hour;
        }
        if (temp > SECONDS_PER_MINUTE) {
            minute = temp / SECONDS_PER_MINUTE;
            temp -= SECONDS_PER_MINUTE * minute;
        }
        second = temp;
        StringBuilder sb = new StringBuilder();
        if (day > 0) {
            sb.append(day).append(getString(R.string.fmt_days));
        }
        if (hour > 0) {
            sb.append(hour).append(getString(R.string.fmt_hours));
        }
        if (minute > 0) {
            sb.append(minute).append(getString(R.string.fmt_minutes));
        }
        if (second > 0) {
            sb.append(second).append(getString(R.string.fmt_seconds));
        }
        return sb.toString();
    }

    private void gotoMsg(String tel) {

    }

    /**
     * Formats as "yyyy/MM/dd HH:mm:ss" in the default time zone. The callers cut this string at
     * the space and at the last colon, so the pattern must keep those separators.
     */
    public String getDate(Date inputJudgeDate) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            return df.format(inputJudgeDate);
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Hosts four call-related pages in the R.id.pager container and shows one page at a time: dial
 * search, all recent calls, missed calls and contacts. showFragment swaps the page in a child
 * fragment transaction and records the current and previous indexes, and getFragmentItem creates
 * all four pages the first time any of them is needed. Typing on the DialView switches to the dial
 * search page and forwards the number. Clearing the number returns to the previous page. Scrolling
 * any child list slides the dial pad away, and a button slides it back. A broadcast receiver for
 * connectivity and registration changes refreshes the two error banners. The receiver is
 * registered in initView and unregistered in onDestroyView.
 */
package cn.velvirio.sc_uni_app.view.recent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.CallUtil;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.contact.ContactFragment;
import cn.velvirio.sc_uni_app.widget.DialView;
import cn.velvirio.sc_uni_app.widget.ScrollListenerListView;

import velvirio.cn.sc_base.NetUtils;

public class CallContactFragment extends BaseFragment implements ScrollListenerListView.OnListScrollListener {

    /**
     * These page constants are also the slot indexes in the fragments array.
     */
    public static final int PAGE_DIAL = 0;
    public static final int PAGE_ALL = 1;
    public static final int PAGE_MISSED = 2;
    public static final int PAGE_CONTACT = 3;
    protected TextView tvServerConnectionFailed;
    protected TextView tvNetworkDisconnected;
    protected RadioGroup topButtons;
    protected RadioButton btnMissedCall;
    protected DialView dialView;
    protected RelativeLayout rlShowDial;
    /**
     * Starts at PAGE_ALL, so the first initView shows the all-calls page.
     */
    private int currentFragmentIndex = PAGE_ALL;
    /**
     * True while a slide animation runs. showDial and hideDial both return early while it is set,
     * and each animation's onAnimationEnd clears it.
     */
    private boolean dialDoAnimation = false;
    /**
     * Set only during the restore step in initView. While it is true, showFragment skips the
     * action bar toggle and the early return for the same page, so a page is re-added even though
     * currentFragmentIndex already equals it.
     */
    private boolean firstLoad = false;
    /**
     * -1 means the view has never been destroyed. Otherwise it holds lastFragmentIndex saved in
     * onDestroyView, so the "previous page" survives view recreation.
     */
    private int lastFragmentIndexOnDestroy = -1;
    private int lastFragmentIndex;
    /**
     * dial 是否被手动隐藏 (滑动列表时隐藏, 点击显示按钮后恢复)
     */
    private boolean hideDial = false;
    /**
     * Cleared in onDestroyView and rebuilt as a whole by getFragmentItem.
     */
    private Fragment[] fragments = new Fragment[4];
    private Fragment currentFragment;
    private BroadcastReceiver connectionReceiver;

    /**
     * 用户输入的拨号
     */
    private String search;
    protected RelativeLayout rlActionBar;
    /**
     * Runs after a successful call and when the dial search page asks to clear. It empties the
     * number and goes back to the page shown before dialling. If that page was also the dial page,
     * it checks the missed-call button instead, whose checked listener then shows PAGE_MISSED.
     */
    private DialSearchFragment.OnCleanDialListener onCleanDialListener = new DialSearchFragment.OnCleanDialListener() {
        @Override
        public void onClean() {
            dialView.cleanTelNumber(false);
            if (lastFragmentIndex != PAGE_DIAL) {
                showFragment(lastFragmentIndex);
            } else {
                btnMissedCall.setChecked(true);
            }
        }
    };

    public static CallContactFragment newInstance() {
        CallContactFragment fragment = new CallContactFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_call_contact;
    }


    @Override
    protected void initView() {
        rlActionBar = rootView.findViewById(R.id.action_bar);
        topButtons = rootView.findViewById(R.id.top_buttons);
        btnMissedCall = rootView.findViewById(R.id.missed_call);
        tvServerConnectionFailed = rootView.findViewById(R.id.tv_server_connection_failed);
        tvNetworkDisconnected = rootView.findViewById(R.id.error_info);
        rlShowDial = rootView.findViewById(R.id.rl_show_dial);// 点击显示 dial 的按钮
        dialView = rootView.findViewById(R.id.dial_view);
        // The contacts tab hides both the show-dial button and the dial pad. The recent and missed
        // tabs only switch the page.
        topButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_contact) {
                    rlShowDial.setVisibility(View.GONE);
                    hideDial();// 点击联系人按钮的时候就不要显示 dial 了
                    showFragment(PAGE_CONTACT);
                } else if (checkedId == R.id.all_talks) {
                    showFragment(PAGE_ALL);
                } else if (checkedId == R.id.missed_call) {
                    showFragment(PAGE_MISSED);
                }
            }
        });
        rlShowDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap here undoes the manual hide from scrolling, so leaving the contacts page
                // will show the dial pad again.
                hideDial = false;
                showDial();
            }
        });
        dialView.showCallButton(true);
        dialView.setShowTelNumber(false);
        dialView.setOnCallButtonClickListener(new DialView.OnCallButtonClickListener() {
            @Override
            public void onVoiceCallClick(String telNumber) {
                // makeCall runs even for an empty number. Only a non-empty number clears the pad
                // and leaves the dial page.
                makeCall("voice_call", telNumber);
                if (TextUtils.isEmpty(telNumber)) {
                    return;
                }
                if (onCleanDialListener != null) {
                    onCleanDialListener.onClean();
                }
            }

            @Override
            public void onVideoCallClick(String telNumber) {
                makeCall("video_call", telNumber);
                if (TextUtils.isEmpty(telNumber)) {
                    return;
                }
                if (onCleanDialListener != null) {
                    onCleanDialListener.onClean();
                }
            }
        });
        dialView.setOnTelNumberChangeListener(new DialView.OnTelNumberChangeListener() {
            @Override
            public void onNumberChange(String oldNumber, String newNumber) {
                // An empty number goes back to the previous page. A non-empty number shows the
                // dial page and filters it.
                if (TextUtils.isEmpty(newNumber)) {
                    if (lastFragmentIndex != PAGE_DIAL) {
                        showFragment(lastFragmentIndex);
                    } else {
                        btnMissedCall.setChecked(true);
                    }
                } else {
                    showFragment(PAGE_DIAL);
                    // 找到 fragment
                    DialSearchFragment dialSearchFragment =
                            (DialSearchFragment) getFragmentItem(PAGE_DIAL);
                    if (dialSearchFragment != null) {
                        dialSearchFragment.search(newNumber);
                    }
                    // Stored so that a DialSearchFragment created later by getFragmentItem starts
                    // with the current number.
                    search = newNumber;
                }
            }
        });
        tvNetworkDisconnected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
        // The restore step re-adds the page that was current when the view was destroyed, because
        // onDestroyView removed it. Only the all, missed and dial pages are handled here.
        firstLoad = true;
        if (currentFragmentIndex == PAGE_ALL) {
            showFragment(PAGE_ALL);
        } else if (currentFragmentIndex == PAGE_MISSED) {
            showFragment(PAGE_MISSED);
        } else if (currentFragmentIndex == PAGE_DIAL) {
            showFragment(PAGE_DIAL);
        }
        // The restore call to showFragment sets lastFragmentIndex to the same page, so the saved
        // previous page is put back afterwards.
        if (lastFragmentIndexOnDestroy != -1) {
            lastFragmentIndex = lastFragmentIndexOnDestroy;
        }
        firstLoad = false;
        initReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the banners up to date whenever the fragment returns to the foreground.
        checkServerConnection();
    }

    @Override
    public void onDestroyView() {
        // Saved before the fragments array is cleared below, so initView can restore it.
        lastFragmentIndexOnDestroy = lastFragmentIndex;
        if (currentFragment != null) {
            // commitAllowingStateLoss lets the removal go through even if the host's state has
            // already been saved.
            getChildFragmentManager().beginTransaction()
                    .remove(currentFragment)
                    .commitAllowingStateLoss();
        }
        currentFragment = null;
        // Drops this fragment as a listener from the child pages and forgets them all, so the next
        // getFragmentItem builds a fresh set.
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] instanceof DialSearchFragment) {
                ((DialSearchFragment) fragments[i]).setOnListScrollListener(null);
                ((DialSearchFragment) fragments[i]).setOnCleanDialListener(null);
            }
            if (fragments[i] instanceof RecentAllFragment) {
                ((RecentAllFragment) fragments[i]).setOnListScrollListener(null);
            }
            fragments[i] = null;
        }
        destroyReceiver();
        super.onDestroyView();
    }


    /**
     * 初始化无网络或者注册失败的广播接受者
     */
    private void initReceiver() {
        connectionReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                checkServerConnection();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registration changes and connectivity changes both just re-run checkServerConnection.
        filter.addAction("cn.jaldevel.sip.SipRegistrationEventArgs.ACTION_REGISTRATION_CHANGED");
        mContext.registerReceiver(connectionReceiver, filter);
    }

    /**
     * 注销无网络或者注册失败的广播接受者
     */
    private void destroyReceiver() {
        if (connectionReceiver != null) {
            mContext.unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
    }

    /**
     * 检测是注册是否成功, 再决是否显示注册失败
     */
    private void checkServerConnection() {
        // Leaves the banners untouched when there is no sipContext.
        if (sipContext == null) {
            return;
        }
        // Both banners are hidden first, so at most one ends up visible. A missing network
        // connection takes priority over the registration banner.
        tvNetworkDisconnected.setVisibility(View.GONE);
        tvServerConnectionFailed.setVisibility(View.GONE);
        /**
         * 如果没有连接网络, 显示连接网络
         */
        if (!NetUtils.checkNet(mContext)) {
            tvNetworkDisconnected.setVisibility(View.VISIBLE);
        } else {
            /**
             * 否则显示注册是否成功
             */
            tvServerConnectionFailed.setVisibility(sipContext.isRegistered() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 切换到 page 对应的 fragment, 见 {@link #getFragmentItem(int)}
     */
    private void showFragment(int i) {
        // Outside the restore step, the action bar is hidden only on the dial page, and asking for
        // the page already shown does nothing else.
        if (!firstLoad) {
            if (i != PAGE_DIAL) {
                rlActionBar.setVisibility(View.VISIBLE);
            } else {
                rlActionBar.setVisibility(View.GONE);
            }
            if (i == currentFragmentIndex) {
                return;
            }
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The old page is removed in the same transaction as the new one is added, so the
        // container holds exactly one page.
        if (currentFragment != null) {
            ft.remove(currentFragment);
        }
        Fragment fragment = getFragmentItem(i);
        ft.add(R.id.pager, fragment).commit();
        // Records the page being left. The clean listener and an emptied number use it to return
        // there.
        lastFragmentIndex = currentFragmentIndex;
        currentFragmentIndex = i;
        currentFragment = fragment;
        // Leaving the contacts page brings back the show-dial button. It also shows the dial pad,
        // unless the user hid it by scrolling.
        if (lastFragmentIndex == PAGE_CONTACT) {
            rlShowDial.setVisibility(View.VISIBLE);
            if (!hideDial) {
                showDial();
            }
        }
    }

    /**
     * 获取 page 对应的 fragment 对象, 如果没有创建就创建, 否则返回存在的
     */
    private Fragment getFragmentItem(int i) {
        // Indexes outside 0 to 3 give null.
        if (i < 0) {
            return null;
        }
        if (i >= fragments.length) {
            return null;
        }
        if (fragments[i] != null) {
            return fragments[i];
        }
        // The first cache miss builds all four pages at once and fills slots 0 to 3, so every
        // later call returns a cached page. For example, a first call with 1 creates everything
        // and returns the RecentAllFragment. The dial search page gets the current number, the
        // clean listener and this fragment as scroll listener.
        DialSearchFragment dialSearchFragment = new DialSearchFragment();
        dialSearchFragment.setOnCleanDialListener(onCleanDialListener);
        dialSearchFragment.setOnListScrollListener(this);
        dialSearchFragment.search(search);
        dialSearchFragment.initData(mContext);
        fragments[0] = dialSearchFragment;
        RecentAllFragment allFragment = RecentAllFragment.getInstance();
        allFragment.setOnListScrollListener(this);
        fragments[1] = allFragment;
        RecentMissedFragment missedFragment = RecentMissedFragment.getInstance();
        missedFragment.setOnListScrollListener(this);
        fragments[2] = missedFragment;
        ContactFragment contactFragment = ContactFragment.newInstance();
        // The contacts page is told to hide its title. It gets no scroll listener, so scrolling it
        // never hides the dial pad.
        contactFragment.setHideTitle(true);
        fragments[3] = contactFragment;
        return fragments[i];
    }

    /**
     * 根据呼叫类型发起对应的呼叫
     *
     * @param action    "voice_call" 或者 "video_call"
     * @param telNumber 对方电话号码
     */
    private void makeCall(String action, String telNumber) {
        CallUtil.makeCall(getActivity(), sipContext, action, telNumber);
    }

    @Override
    public void onScroll(boolean touch, boolean scroll) {
        // A touch on a child list, or a fling that continues after release, marks the dial pad as
        // manually hidden and slides it out. Only the show-dial button clears that mark.
        Log.w("RecentCallFragment", "scrollFlag = " + scroll +
                " touchDown = " + touch);
        // 当手在上面滑动或者手放开但还在松开后滑动
        if (touch || scroll) {
            hideDial = true;
            hideDial();
        }
    }

    /**
     * 显示 dial
     */
    private void showDial() {
        // Does nothing if the pad is already visible or an animation is running, so repeated calls
        // never stack animations.
        if (dialView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (dialDoAnimation) {
            return;
        }
        // 显示动画
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                dialView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialDoAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The pad is made INVISIBLE rather than GONE, so it keeps its layout for the slide-in.
        // onAnimationStart then makes it visible.
        dialView.setVisibility(View.INVISIBLE);
        dialView.startAnimation(animation);
        dialDoAnimation = true;
    }

    /**
     * 隐藏 dial
     */
    private void hideDial() {
        if (dialView.getVisibility() == View.GONE) {
            return;
        }
        if (dialDoAnimation) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only when the slide-out finishes, so the animation stays visible
                // until it ends.
                dialView.setVisibility(View.GONE);
                dialDoAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        dialView.startAnimation(animation);
        dialDoAnimation = true;
    }
}

/*
 * Hosts three child pages (dial search, all calls and missed calls) in the R.id.pager container,
 * showing one at a time by removing the current child and adding the chosen one in a single
 * transaction. The radio group switches between the two call lists, while typing in the dial pad
 * switches to the dial search page and clearing it returns to the page shown before. Scrolling any
 * child list slides the dial pad out, and tapping the dial area slides it back in. A broadcast
 * receiver registered in initView and removed in onDestroyView refreshes the network and server
 * banners.
 */
package cn.velvirio.sc_uni_app.view.recent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.CallUtil;
import cn.velvirio.sc_uni_app.utils.VersionConfig;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.widget.DialView;
import cn.velvirio.sc_uni_app.widget.ScrollListenerListView;

import velvirio.cn.sc_base.NetUtils;

public class RecentCallFragment extends BaseFragment implements ScrollListenerListView.OnListScrollListener {
    /**
     * Page indexes double as positions in the fragments array, so they must stay 0, 1 and 2.
     */
    public static final int PAGE_DIAL = 0;
    public static final int PAGE_ALL = 1;
    public static final int PAGE_MISSED = 2;


    /**
     * Kept across onDestroyView, so a recreated view reopens the page that was last shown;
     * defaults to the all-calls list.
     */
    private int currentFragmentIndex = PAGE_ALL;
    /**
     * True while a slide in or slide out runs; showDial and hideDial ignore requests until
     * onAnimationEnd clears it, so the animations never overlap.
     */
    private boolean dialDoAnimation = false;
    /**
     * Set only during initView so showFragment re-adds the page even though currentFragmentIndex
     * already equals the requested index.
     */
    private boolean firstLoad = false;
    /**
     * -1 means no view has been destroyed yet, so there is no earlier previous page to restore.
     */
    private int lastFragmentIndexOnDestroy = -1;

    protected RelativeLayout rlActionBar;
    protected RadioGroup topButtons;
    protected RadioButton btnMissedCall;
    protected TextView tvServerConnectionFailed;
    protected TextView tvNetworkDisconnected;

    protected RelativeLayout rlShowDial;
    protected DialView dialView;

    /**
     * Filled lazily by getFragmentItem and emptied in onDestroyView, so each new view gets fresh
     * child fragments.
     */
    private Fragment[] fragments = new Fragment[3];
    private Fragment currentFragment;
    /**
     * Remembers the last non-empty dial input so a dial search page created later starts with that
     * search applied.
     */
    private String search;
    private BroadcastReceiver connectionReceiver;

    public static RecentCallFragment newInstance() {
        RecentCallFragment fragment = new RecentCallFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public RecentCallFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResource() {
        Log.e("AR_EYE", "AR_EYE 111 " + VersionConfig.getInstance().isAR_EYE());
        // The AR_EYE build uses the landscape layout, where hideDial also keeps the dial pad on
        // screen.
        if (VersionConfig.getInstance().isAR_EYE()) {
            return R.layout.fragment_recent_call_land;
        } else {
            return R.layout.fragment_recent_call;
        }
    }

    /**
     * The page to return to when the dial input is cleared; showFragment sets it to the outgoing
     * index before switching.
     */
    private int lastFragmentIndex;
    @Override
    protected void initView() {
        rlActionBar = rootView.findViewById(R.id.action_bar);
        topButtons = rootView.findViewById(R.id.top_buttons);
        btnMissedCall = rootView.findViewById(R.id.missed_call);
        tvServerConnectionFailed = rootView.findViewById(R.id.tv_server_connection_failed);
        tvNetworkDisconnected = rootView.findViewById(R.id.error_info);

        rlShowDial = rootView.findViewById(R.id.rl_show_dial);
        dialView = rootView.findViewById(R.id.dial_view);

        topButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.all_talks) {
                    showFragment(PAGE_ALL);
                } else if (checkedId == R.id.missed_call) {
                    showFragment(PAGE_MISSED);
                }
            }
        });

        rlShowDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDial();
            }
        });

        dialView.showCallButton(true);
        dialView.setShowTelNumber(false);
        dialView.setOnCallButtonClickListener(new DialView.OnCallButtonClickListener() {
            @Override
            public void onVoiceCallClick(String number) {
                // The call is requested whatever the input, but the dial is cleared and the page
                // restored only when a number was actually entered.
                makeCall("voice_call", number);
                if (TextUtils.isEmpty(number)) {
                    return;
                }

                if (onCleanDialListener != null) {
                    onCleanDialListener.onClean();
                }
            }

            @Override
            public void onVideoCallClick(String number) {
                makeCall("video_call", number);
                if (TextUtils.isEmpty(number)) {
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
                // Example: on the all-calls page (index 1), typing "5" calls showFragment(0),
                // which sets lastFragmentIndex to 1. Typing "55" returns early because the index
                // matches, so 1 is kept. Clearing the input then shows page 1 again.
                if (TextUtils.isEmpty(newNumber)) {
                    if (lastFragmentIndex != PAGE_DIAL) {
                        showFragment(lastFragmentIndex);
                    } else {
                        // There is no earlier list to go back to, so checking the missed button
                        // lets the radio group listener pick the missed-calls page.
                        btnMissedCall.setChecked(true);
                    }
                } else {
                    showFragment(PAGE_DIAL);
                    // The fragment is created by the showFragment call above if it did not exist
                    // yet, so this cast only sees the dial search page or null.
                    DialSearchFragment fragment = (DialSearchFragment) getFragmentItem(PAGE_DIAL);
                    if (fragment != null) {
                        fragment.search(newNumber);
                    }
                    search = newNumber;
                }
            }
        });

        tvNetworkDisconnected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });

        // The if chain re-shows whichever page was current, with the same-index shortcut in
        // showFragment disabled by firstLoad.
        firstLoad = true;
        if (currentFragmentIndex == PAGE_ALL) {
            showFragment(PAGE_ALL);
        } else if (currentFragmentIndex == PAGE_MISSED) {
            showFragment(PAGE_MISSED);
        } else if (currentFragmentIndex == PAGE_DIAL){
            showFragment(PAGE_DIAL);
        }
        // On first load showFragment set lastFragmentIndex to the current index, so the value
        // saved at destroy time is put back afterwards.
        if (lastFragmentIndexOnDestroy != -1) {
            lastFragmentIndex = lastFragmentIndexOnDestroy;
        }
        firstLoad = false;

        initReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        checkServerConnection();
    }

    @Override
    public void onDestroyView() {
        // Saved because showFragment overwrites lastFragmentIndex when the view is rebuilt.
        lastFragmentIndexOnDestroy = lastFragmentIndex;
        if (currentFragment != null) {
            // commitAllowingStateLoss lets the removal go through even if the state has already
            // been saved during teardown.
            getChildFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
        }
        currentFragment = null;

        // Listeners are detached so the old child fragments keep no reference to this fragment
        // after its view is gone.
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

    private void initReceiver() {
        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkServerConnection();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registration changes from the SIP layer refresh the banners as well as connectivity
        // changes do.
        filter.addAction("cn.jaldevel.sip.SipRegistrationEventArgs.ACTION_REGISTRATION_CHANGED");
        mContext.registerReceiver(connectionReceiver, filter);
    }

    private void destroyReceiver() {
        // The null check and reset make repeated calls harmless and prevent a second unregister.
        if (connectionReceiver != null) {
            mContext.unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
    }

    private void checkServerConnection() {
        // With no SIP context, the banners keep whatever state they already have.
        if (sipContext == null) {
            return;
        }

        // Both banners are hidden first, so at most one of them is shown afterwards.
        tvNetworkDisconnected.setVisibility(View.GONE);
        tvServerConnectionFailed.setVisibility(View.GONE);
        if (!NetUtils.checkNet(mContext)) {
            tvNetworkDisconnected.setVisibility(View.VISIBLE);
        } else {
            tvServerConnectionFailed.setVisibility(sipContext.isRegistered() ? View.GONE : View.VISIBLE);
        }
    }

    private void showFragment(int index) {
        // During initView the action bar visibility comes from the layout, and the page is always
        // added.
        if (!firstLoad) {
            // The action bar with the radio buttons is hidden while the dial search page is shown.
            if (index != PAGE_DIAL )
                rlActionBar.setVisibility(View.VISIBLE);
            else
                rlActionBar.setVisibility(View.GONE);
            if (index == currentFragmentIndex) {
                return;
            }
        }

        // Remove and add are committed together, so the container never holds two pages at once.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (currentFragment != null) {
            ft.remove(currentFragment);
        }

        Fragment targetFragment = getFragmentItem(index);
        ft.add(R.id.pager, targetFragment).commit();
        // The outgoing index is recorded before currentFragmentIndex is overwritten, because the
        // dial listeners return to it.
        lastFragmentIndex = currentFragmentIndex;
        currentFragmentIndex = index;
        currentFragment = targetFragment;
    }

    private Fragment getFragmentItem(int position) {
        // Out-of-range indexes give null; showFragment passes that null straight to ft.add.
        if (position < 0 || position >= fragments.length) {
            return null;
        }

        if (fragments[position] != null) {
            return fragments[position];
        }

        // All pages are created together the first time any of them is requested
        DialSearchFragment fragment1 = new DialSearchFragment();
        // The dial search page shares the clean listener, so clearing from inside it also resets
        // the dial pad and the page.
        fragment1.setOnCleanDialListener(onCleanDialListener);
        fragment1.setOnListScrollListener(this);
        fragment1.search(search);
        fragment1.initData(mContext);
        fragments[0] = fragment1;

        RecentAllFragment fragment2 = RecentAllFragment.getInstance();
        fragment2.setOnListScrollListener(this);
        fragments[1] = fragment2;

        RecentMissedFragment fragment3 = RecentMissedFragment.getInstance();
        fragment3.setOnListScrollListener(this);
        fragments[2] = fragment3;

        return fragments[position];
    }

    private void makeCall(String type, String number) {
        CallUtil.makeCall(getActivity(), sipContext, type, number);
    }

    /**
     * Empties the dial pad without triggering the number-change path, then restores the page that
     * was shown before the dial search.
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
    @Override
    public void onScroll(boolean touchDown, boolean scrollFlag) {
        Log.w("RecentCallFragment", "scrollFlag = " + scrollFlag + " touchDown = " + touchDown);
        // Either a touch down or an active scroll in a child list slides the dial pad away.
        if (touchDown) {
            hideDial();
        } else if (scrollFlag) {
            hideDial();
        }
    }

    private void showDial() {
        // Returns at once if the pad is already visible or another animation is running.
        if (dialView.getVisibility() == View.VISIBLE) {
            return;
        }

        if (dialDoAnimation) {
            return;
        }

        Animation inAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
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

        // The pad is made INVISIBLE so it takes part in layout and the animation can start, then
        // onAnimationStart makes it VISIBLE.
        dialView.setVisibility(View.INVISIBLE);
        dialView.startAnimation(inAnimation);
        dialDoAnimation = true;
    }

    private void hideDial() {
        // In the AR_EYE layout the dial pad always stays on screen.
        if (VersionConfig.getInstance().isAR_EYE()) {
            return;
        }

        if (dialView.getVisibility() == View.GONE) {
            return;
        }

        if (dialDoAnimation) {
            return;
        }

        Animation outAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The pad becomes GONE only after the slide finishes, so it stays visible while it
                // moves out.
                dialView.setVisibility(View.GONE);
                dialDoAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        dialView.startAnimation(outAnimation);
        dialDoAnimation = true;
    }
}

/*
 * Lets the user walk the department tree through a stack of ContactNodeFragments kept in one
 * container, with a row of breadcrumb TextViews above them. fragmentList holds the stack, with the
 * root (parent id 0) at index 0. Each breadcrumb's tag is the index of its fragment in that stack,
 * and orgDeptList keeps the department path. Starting from the department in the intent,
 * buildContactNode rebuilds the path up to the root. Tapping a department pushes one more level,
 * while tapping a breadcrumb or pressing back pops levels. Typing a search term puts one
 * SearchMemberFragment on top of the stack, and cancelSearch removes it again.
 */
package cn.velvirio.sc_uni_app.view.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.contact.fragment.ContactNodeFragment;
import cn.velvirio.sc_uni_app.view.contact.fragment.SearchMemberFragment;
import cn.velvirio.sc_uni_app.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.OrgDept;
import velvirio.cn.contact.model.OrgMember;

/**
 * 通讯录组织节点浏览界面
 */
public class ContactNodeActivity  extends BaseActivity implements ContactNodeFragment.OnNodeClickListener {
    private ContactManager contactManager;
    /**
     * Extra key that callers fill with a department's org code; buildContactNode reads it to find
     * where to start.
     */
    public static final String EXTRA_ORG_CODE = "extra_org_code";

    protected RelativeLayout topRelativeLayout;
    protected TextView titleTextView;
    protected View searchBtnView;
    protected LinearLayout searchLayout;
    protected ClearEditText searchEditText;
    protected View cancelView;

    protected HorizontalScrollView scrollView;
    protected LinearLayout deptLinearLayout;
    protected TextView corpTextView;
    protected FrameLayout pageContainer;

    /**
     * Department path in order, with the top-level department first and the deepest last.
     */
    private List<OrgDept> orgDeptList= new ArrayList<>();
    /**
     * Stack of pages in the container: index 0 is the root list, and each later index belongs to
     * the breadcrumb with the same tag; while searching, a SearchMemberFragment sits on top.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_contact_node;
    }


    private void initBindView() {
        topRelativeLayout = findViewById(R.id.rl_top);
        titleTextView = findViewById(R.id.title);
        searchBtnView = findViewById(R.id.rl_search_btn);
        searchLayout = findViewById(R.id.ll_search);
        searchEditText = findViewById(R.id.search_edit);
        cancelView = findViewById(R.id.tv_cancel);
        scrollView = findViewById(R.id.scrollView);
        deptLinearLayout = findViewById(R.id.ll_dept);
        corpTextView = findViewById(R.id.tv_corp);
        pageContainer = findViewById(R.id.pager);
    }

    @Override
    public void initView(){
        initBindView();
        contactManager = ContactManager.getInstance(this);

        // Switches to search mode: the title bar and search button are hidden, the edit field is
        // shown, given focus and the soft keyboard is requested.
        searchBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topRelativeLayout.setVisibility(View.GONE);
                searchBtnView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
                searchEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is ignored, so clearing the field keeps the search page; only
                // cancelSearch takes the page down.
                if (TextUtils.isEmpty(s)) {
                    return;
                }

                // The breadcrumbs are hidden while search results are shown and shown again by
                // cancelSearch.
                if (scrollView.getVisibility() == View.VISIBLE) {
                    scrollView.setVisibility(View.GONE);
                }

                // The search fragment on top of the stack is reused so each keystroke only updates
                // its term; a new one is pushed only when the top is a node page.
                if (fragmentList.size() > 0 && fragmentList.get(fragmentList.size()-1) instanceof SearchMemberFragment) {
                    SearchMemberFragment fragment = (SearchMemberFragment) fragmentList.get(fragmentList.size()-1);
                    fragment.setSearch(s.toString());
                }
                else {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                    SearchMemberFragment fragment = new SearchMemberFragment();
                    fragment.setOnNodeClickListener(ContactNodeActivity.this);
                    fragment.setSearch(s.toString());
                    fragment.setSelect(false);
                    fragmentList.add(fragment);
                    transaction.add(R.id.pager, fragment);
                    transaction.show(fragment);
                    transaction.commit();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSearch(null);
            }
        });

        // The hint is formatted with the number of all organisation members known to the
        // ContactManager.
        searchEditText.setHint(getResources().getString(R.string.contact_search_prompt,
                contactManager.getAllOrgMembers().size()));

        Intent intent = getIntent();
        buildContactNode(intent);
    }

    /**
     * Rebuilds the full stack for the requested department. For department B under top-level
     * department A, orgDeptList becomes [A, B], fragmentList becomes [root, A page, B page], and
     * the breadcrumbs A and B get tags 1 and 2.
     */
    private void buildContactNode(Intent intent) {
        String orgCode = intent.getStringExtra(EXTRA_ORG_CODE);
        // An unknown or missing org code gives a null department, so the loop is skipped and only
        // the root page is added.
        OrgDept orgDept = contactManager.getOrgDeptByOrgCode(orgCode);
        if (orgDept != null) {
            titleTextView.setText(orgDept.getDeptName());
        }

        // collect the department path from the root down to the requested department
        while (orgDept != null) {
            // Each department is put in front of the list, so walking upward from the target still
            // leaves the list ordered from top level down.
            orgDeptList.add(0, orgDept);

            // A parent id of 0 marks a top-level department, which ends the walk upward.
            if (!orgDept.getParentId().equals(0l)) {
                orgDept = contactManager.getOrgDeptById(orgDept.getParentId());
                continue;
            }

            orgDept = null;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ContactNodeFragment fragment = new ContactNodeFragment();
        // The root page lists the children of parent id 0 and always stays at index 0, so popping
        // never removes it.
        fragment.setParentId(0l);
        fragment.setOnNodeClickListener(this);
        fragmentList.add(fragment);
        transaction.add(R.id.pager, fragment);

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < orgDeptList.size(); i++) {
            OrgDept dept = orgDeptList.get(i);

            ContactNodeFragment deptFragment = new ContactNodeFragment();
            deptFragment.setParentId(dept.getId());
            deptFragment.setOnNodeClickListener(this);
            fragmentList.add(deptFragment);
            transaction.add(R.id.pager, deptFragment);

            TextView childView = (TextView) inflater.inflate(R.layout.item_contact_node, deptLinearLayout, false);
            deptLinearLayout.addView(childView);

            childView.setOnClickListener(deptSelectListener);
            // The tag is i + 1 because index 0 of fragmentList is taken by the root page.
            childView.setTag(i + 1);
            childView.setText(dept.getDeptName());
        }
        // Only the deepest page is shown explicitly; all pages go into the same container in path
        // order.
        transaction.show(fragmentList.get(fragmentList.size()-1));
        transaction.commit();

        corpTextView.setText(R.string.contact_member_tree);
        corpTextView.setOnClickListener(deptSelectListener);
        // The scroll is delayed by 200 ms, giving the newly added breadcrumbs time to be laid out
        // so that scrolling to the right end shows the deepest one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 200);
    }

    public void cancelSearch(View view) {
        // Clearing the text fires onTextChanged with empty text, which returns at once and so does
        // not push a new search page.
        searchEditText.setText("");
        topRelativeLayout.setVisibility(View.VISIBLE);
        searchBtnView.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);

        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


        if (scrollView.getVisibility() == View.GONE) {
            scrollView.setVisibility(View.VISIBLE);
        }

        // The search page is removed only when it is on top and is not the only entry, and the
        // page below it is then shown again.
        if (fragmentList.size() > 1 && fragmentList.get(fragmentList.size()-1) instanceof SearchMemberFragment) {
            SearchMemberFragment fragment = (SearchMemberFragment) fragmentList.get(fragmentList.size()-1);
            fragmentList.remove(fragment);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.show(fragmentList.get(fragmentList.size()-1));
            transaction.commit();
        }
    }



    @Override
    public void onOrgDeptClick(OrgDept orgDept) {
        if (orgDept == null) {
            return;
        }

        // One more level is pushed, so the new breadcrumb's tag, fragmentList.size()-1, is the
        // index of the page just added.
        orgDeptList.add(orgDept);
        titleTextView.setText(orgDept.getDeptName());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        ContactNodeFragment fragment = new ContactNodeFragment();
        fragment.setParentId(orgDept.getId());
        fragment.setOnNodeClickListener(this);
        fragmentList.add(fragment);
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.add(R.id.pager, fragment);
        transaction.show(fragment);
        transaction.commit();

        LayoutInflater inflater = LayoutInflater.from(this);
        TextView childView = (TextView) inflater.inflate(R.layout.item_contact_node, deptLinearLayout, false);
        deptLinearLayout.addView(childView);
        childView.setOnClickListener(deptSelectListener);
        childView.setTag(fragmentList.size()-1);
        childView.setText(orgDept.getDeptName());

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 200);
    }

    @Override
    public void onOrgMemberClick(OrgMember member){
        Intent intent = new Intent(this, ContactDetailActivity.class);
        // The detail screen receives the member's id as a long under the key "id".
        intent.putExtra("id", member.getId().longValue());
        startActivity(intent);
    }

    /**
     * Pops the stack back to the tapped breadcrumb. The corp view counts as tag 0 and clears the
     * whole path; any other view uses its own tag.
     */
    private View.OnClickListener deptSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = 0;

            if (v == corpTextView) {
                titleTextView.setText(R.string.contact_member_tree);
                orgDeptList.clear();
            }
            else {
                tag = (int) v.getTag();
                // The title changes only when the tapped breadcrumb is not the last one, because
                // the last one is already the current level.
                if (orgDeptList.size() > tag) {
                    titleTextView.setText(orgDeptList.get(tag - 1).getDeptName());
                }

                // Removes orgDeptList entries from index tag to the end.
                for (int i = orgDeptList.size()-1; i >= tag; i--) {
                    orgDeptList.remove(i);
                }
            }

            // Keeps the first tag+1 children of the breadcrumb row and removes the rest. With
            // children [first, A, B] and A tapped (tag 1), it calls removeViews(2, 1), which drops
            // B.
            deptLinearLayout.removeViews(tag+1, deptLinearLayout.getChildCount()-1 - tag);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            // Pages above index tag are removed from the container and from the stack, in the same
            // transaction, with a slide-back animation; the page at index tag is then shown.
            for (int i = fragmentList.size()-1; i > tag; i--) {
                transaction.remove(fragmentList.get(i));
                fragmentList.remove(i);
            }
            transaction.show(fragmentList.get(tag));
            transaction.commit();
        }
    };

    @Override
    public void onBackPressed() {
        if (!checkBack()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onBack(View view) {
        if (!checkBack()) {
            return;
        }

        super.onBack(view);
    }

    /**
     * Returns false after popping one level when the breadcrumb row has more than one child, so
     * back first walks up the tree. Only when a single child is left does it return true and let
     * the activity close. With children [first, A, B], back acts like tapping A.
     */
    protected boolean checkBack() {
        if (deptLinearLayout.getChildCount() > 1) {
            deptSelectListener.onClick(deptLinearLayout.getChildAt(deptLinearLayout.getChildCount()-2));
            return false;
        }

        return true;
    }



}

/*
 * Searches all organization members by name, full pinyin or pinyin initials and shows the matches
 * in a list whose adapter reports selections and clicks back to this fragment. Both setSearch and
 * initView call updateData, which filters on a pool executor and installs a fresh adapter in
 * onPostExecute. The full member list is cached once in originalItems, which also serves as the
 * lock that keeps concurrent searches apart. Selection changes go to the MemberActionListener and
 * member clicks go to ContactNodeFragment.OnNodeClickListener.
 */
package cn.velvirio.sc_uni_app.view.contact.fragment;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.CharacterParser;
import cn.velvirio.sc_uni_app.utils.ThreadPoolManager;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.contact.ISelectMember;
import cn.velvirio.sc_uni_app.view.contact.MemberActionListener;
import cn.velvirio.sc_uni_app.view.contact.list.SearchMemberListAdapter;
import cn.velvirio.sc_uni_app.vo.SelectMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.OrgMember;

/**
 * 搜索指挥端成员
 */
public class SearchMemberFragment extends BaseFragment implements ISelectMember,SearchMemberListAdapter.OnNodeSelectedListener{

    protected ListView listView;
    protected TextView emptyTextView;
    /**
     * Kept so that a search set before the view exists is replayed by initView.
     */
    protected String search;
    /**
     * Only read when a new adapter is built, so a change takes effect at the next updateData.
     */
    private boolean isSelect;
    private MemberActionListener memberActionListener;
    private ContactNodeFragment.OnNodeClickListener onNodeClickListener;

    private SearchMemberListAdapter listAdapter;

    private ContactManager contactManager;
    private CharacterParser characterParser;
    /**
     * Filled only when it is empty and never cleared in this class, so every search works on the
     * first snapshot of org members.
     */
    private final List<OrgMember> originalItems = new ArrayList<>();

    public void setSearch(String search) {
        this.search = search;
        // Called before initView, this returns early because contactManager is still null;
        // initView then runs the stored search.
        updateData(search);
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setMemberActionListener(MemberActionListener listener){
        this.memberActionListener = listener;
    }

    public void setOnNodeClickListener(ContactNodeFragment.OnNodeClickListener listener) {
        this.onNodeClickListener = listener;
    }

    @Override
    public void changeItemSelected(SelectMember selectMember, boolean isSelect) {
        if(listAdapter!=null && listView.getAdapter()==listAdapter){
            listAdapter.setSelected(selectMember.getId(),isSelect);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_contact_node;
    }


    @Override
    protected void initView() {
        emptyTextView = rootView.findViewById(R.id.empty);
        listView = rootView.findViewById(R.id.listView);
        contactManager = ContactManager.getInstance(mContext);
        characterParser = CharacterParser.getInstance();
        listView.setEmptyView(emptyTextView);
        updateData(search);
    }

    @Override
    public void onDestroyView() {
        contactManager = null;
        characterParser = null;
        // Detaching the listener stops the discarded adapter from calling back into a fragment
        // whose view is gone.
        if(listAdapter!=null){
            listAdapter.setOnNodeSelectedListener(null);
            listAdapter = null;
        }
        super.onDestroyView();
    }

    private void updateData(String s){
        if(mContext == null){
            return;
        }
        if(contactManager == null){
            return;
        }
        final CharacterParser parser = characterParser;
        new AsyncTask<String, Void, SearchMemberListAdapter>() {
            @Override
            protected SearchMemberListAdapter doInBackground(String... strings) {
                String s1 = "";
                if(strings!=null && strings.length>0){
                    s1 = strings[0];
                }
                Map<String, SelectMember> selectedMap = null;
                if (memberActionListener != null) {
                    selectedMap = memberActionListener.getSelectedMap();
                }
                // The lock means that only the first of several overlapping tasks fills the cache,
                // and it keeps the other tasks from reading the list while it is being filled.
                synchronized (originalItems) {
                    buildMember();
                    List<OrgMember> members = new ArrayList<>();
                    if (TextUtils.isEmpty(s1)) {
                        members.addAll(originalItems);
                    } else {
                        String name;
                        for (OrgMember e : originalItems) {
                            name = e.getMemName();
                            if (name == null) {
                                continue;
                            }
                            // The plain name check lowercases but does not trim, while the pinyin
                            // checks trim too. If a name's initials come back as "zs", the query "
                            // ZS " becomes "zs" and matches.
                            if (name.toLowerCase().contains(s1.toLowerCase())
                                    || parser.getStringPinYin(name).toLowerCase().contains(s1.trim().toLowerCase())
                                    || parser.getStringPinYinFirstLetters(name).toLowerCase().contains(s1.trim().toLowerCase())) {
                                members.add(e);
                            }
                        }
                    }

                    // A new adapter is built per search, with its listener and select mode set
                    // before it reaches the UI thread.
                    SearchMemberListAdapter searchMemberListAdapter = new SearchMemberListAdapter(mContext, members, selectedMap);
                    searchMemberListAdapter.setOnNodeSelectedListener(SearchMemberFragment.this);
                    searchMemberListAdapter.setSelect(isSelect);
                    return searchMemberListAdapter;
                }
            }

            @Override
            protected void onPostExecute(SearchMemberListAdapter adapter) {
                listAdapter = adapter;
                listView.setAdapter(listAdapter);
                // The adapter also acts as the item click listener, so each search replaces the
                // click handling as well.
                listView.setOnItemClickListener(listAdapter);
            }
        }.executeOnExecutor(ThreadPoolManager.getInstance().getPageDataLoadExecutor(),s);
    }

    /**
     * 缓存全部组织成员
     */
    private void buildMember() {
        // Null after onDestroyView, in which case the cache stays empty and the search yields no
        // members.
        if(contactManager==null){
            return;
        }
        if (originalItems.size() == 0) {
            List<OrgMember> orgMembers = contactManager.getAllOrgMembers();
            originalItems.addAll(orgMembers);
        }
    }

    @Override
    public boolean onSelected(OrgMember member, boolean isSelect) {
        // With no listener every selection is accepted locally; otherwise the listener's answer
        // decides whether the adapter keeps the change.
        if (memberActionListener == null || memberActionListener.changeSelect(member.getMemTel(), member, isSelect)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClickMember(OrgMember member) {
        if (onNodeClickListener != null) {
            onNodeClickListener.onOrgMemberClick(member);
        }
    }

    @Override
    public void cleanSearch() {
        if(memberActionListener!=null){
            memberActionListener.cleanSearch();
        }
    }

}

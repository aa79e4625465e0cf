/*
 * Searches a combined list of organization members and local contacts, each wrapped as a
 * SelectMember, by name or by pinyin. searchType decides which sources buildMember loads into the
 * originalItems cache, and setSearchType empties the cache so the next search rebuilds it.
 * updateData filters on a pool executor and installs a new adapter on the UI thread. The adapter
 * callbacks onMemberSelectedChange and onLocalSelectedChange turn row actions into changeSelect
 * calls and reflect only the accepted changes back into the adapter, while changeItemSelected
 * mirrors selection changes made elsewhere.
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
import cn.velvirio.sc_uni_app.view.contact.list.SearchMemberMultiAdapter;
import cn.velvirio.sc_uni_app.vo.SelectMember;
import cn.velvirio.sc_uni_app.widget.TelSelectDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.LocalContact;
import velvirio.cn.contact.model.OrgMember;

/**
 * 搜索多个类型
 */
public class SearchMemberMultiFragment extends BaseFragment implements ISelectMember,SearchMemberMultiAdapter.OnNodeSelectedListener{

    protected ListView listView;
    protected TextView emptyTextView;
    protected String search;
    private MemberActionListener memberActionListener;

    private SearchMemberMultiAdapter listAdapter;
    /**
     * Defaults to searching both sources.
     */
    private SearchType searchType = SearchType.All;
    private TelSelectDialog telSelectDialog;
    /**
     * Serves both as the cache of wrapped members and as the lock for concurrent search tasks.
     */
    private final List<SelectMember> originalItems = new ArrayList<>();

    public void search(String key) {
        this.search = key;
        updateData(key);
    }

    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
        // Emptying the cache forces a reload for the new type, but the list itself only changes at
        // the next search or initView.
        synchronized (originalItems) {
            this.originalItems.clear();
        }
    }

    public void setMemberActionListener(MemberActionListener listener){
        this.memberActionListener = listener;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_contact_node;
    }


    @Override
    protected void initView() {
        emptyTextView = rootView.findViewById(R.id.empty);
        listView = rootView.findViewById(R.id.listView);
        listView.setEmptyView(emptyTextView);
        updateData(search);
    }

    @Override
    public void changeItemSelected(SelectMember selectMember, boolean isSelect) {
        if(listAdapter!=null && listView.getAdapter()==listAdapter){
            if(selectMember.getType() == SelectMember.TYPE_ORG_MEMBER){
                listAdapter.setSelected(selectMember.getId(),selectMember.getType(),isSelect,selectMember.getTel());
            }else if(selectMember.getType() == SelectMember.TYPE_LOCAL_CONTACT){
                listAdapter.setSelected(selectMember.getId(),selectMember.getType(),isSelect,selectMember.getTel());

            }
        }
    }

    @Override
    public void onMemberSelectedChange(OrgMember member, String tel, boolean isSelected) {
        // Works out which of the member's two numbers should end up selected. If tel equals
        // memTel2 and isSelected is true, selectedTel2 is true and selectedTelFax is false, so
        // mobile is released and tel2 is claimed; if isSelected is false, both flags are false and
        // both numbers are released.
        boolean selectedTel2 = tel.equals(member.getMemTel2()) && isSelected;
        boolean selectedTelFax = tel.equals(member.getMemMobile()) && isSelected;
        if(memberActionListener!=null){
            // The release steps run before the claim steps, so moving from mobile to tel2 frees
            // mobile first, and the adapter changes only for steps the listener accepts.
            if(!selectedTel2 && memberActionListener.changeSelect(member.getMemTel2(), member,false)){
                listAdapter.setSelected(member.getId(),3,false,member.getMemTel2());
            }
            if(!selectedTelFax && memberActionListener.changeSelect(member.getMemMobile(), member,false)){
                listAdapter.setSelected(member.getId(),3,false,member.getMemMobile());
            }
            if(selectedTel2 && memberActionListener.changeSelect(member.getMemTel2(), member,true)){
                listAdapter.setSelected(member.getId(),3,true,member.getMemTel2());
            }
            if(selectedTelFax && memberActionListener.changeSelect(member.getMemMobile(), member,true)){
                listAdapter.setSelected(member.getId(),3,true,member.getMemMobile());
            }
        }
    }

    @Override
    public void onLocalSelectedChange(final LocalContact contact, boolean isSelected,String tel) {
        // isSelected is the row's current state, so each call below requests the opposite; an
        // empty tel falls back to the first phone.
        if(contact.getPhone().size() == 1){
            if(!TextUtils.isEmpty(tel)){
                if(memberActionListener.changeSelect(tel, contact,!isSelected)){
                    listAdapter.setSelected(contact.getId(),2,!isSelected,tel);
                }
            }else {
                if(memberActionListener.changeSelect(contact.getFirstPhone(), contact,!isSelected)){
                    listAdapter.setSelected(contact.getId(),2,!isSelected,contact.getFirstPhone());
                }
            }

        }else {
            // The dialog is reused, with a new listener on each call so that it captures this
            // contact.
            if(telSelectDialog==null){
                telSelectDialog = new TelSelectDialog(mContext);
            }
            telSelectDialog.setOnSelectTelListener(new TelSelectDialog.OnSelectTelListener() {
                @Override
                public void selectTel(String oldTel, String newTel) {
                    if(memberActionListener!=null){
                        if(!TextUtils.isEmpty(oldTel)&& memberActionListener.changeSelect(oldTel, contact,false)){
                            listAdapter.setSelected(contact.getId(),2,false,oldTel);
                        }
                        if(!TextUtils.isEmpty(newTel)&& memberActionListener.changeSelect(newTel, contact,true)){
                            listAdapter.setSelected(contact.getId(),2,true,newTel);
                        }
                    }
                }
            });
            // Pre-marks the number that is currently selected for this contact, if any.
            telSelectDialog.setData(contact.getPhone(), tel);
            telSelectDialog.show();
        }

    }

    @Override
    public void cleanSearch() {
        if(memberActionListener!=null){
            memberActionListener.cleanSearch();
        }
    }

    private void updateData(String s){
        if(mContext == null){
            return;
        }
        new AsyncTask<String, Void, SearchMemberMultiAdapter>() {
            @Override
            protected SearchMemberMultiAdapter doInBackground(String... strings) {
                String s1 = "";
                if(strings!=null && strings.length>0){
                    s1 = strings[0];
                }
                Map<String, SelectMember> selectedMap = null;
                if (memberActionListener != null) {
                    selectedMap = memberActionListener.getSelectedMap();
                }
                synchronized (originalItems) {
                    buildMember();
                    List<SelectMember> members = new ArrayList<>();
                    if (TextUtils.isEmpty(s1)) {
                        members.addAll(originalItems);
                    } else {
                        CharacterParser characterParser = CharacterParser.getInstance();
                        String name;
                        for (SelectMember e : originalItems) {
                            name = e.getName();
                            if (name == null) {
                                continue;
                            }
                            // The direct name check is case-sensitive and untrimmed; only the
                            // pinyin checks trim and lowercase the query.
                            if (name.contains(s1)
                                    || characterParser.getStringPinYin(name).toLowerCase().contains(s1.trim().toLowerCase())
                                    || characterParser.getStringPinYinFirstLetters(name).toLowerCase().contains(s1.trim().toLowerCase())) {
                                members.add(e);
                            }
                        }
                    }

                    // mContext is checked again because the fragment may have detached during the
                    // background work; returning null makes onPostExecute skip the update.
                    if(mContext == null){
                        return null;
                    }
                    SearchMemberMultiAdapter multiAdapter = new SearchMemberMultiAdapter(mContext, members, selectedMap);
                    multiAdapter.setOnNodeSelectedListener(SearchMemberMultiFragment.this);
                    return multiAdapter;
                }
            }

            @Override
            protected void onPostExecute(SearchMemberMultiAdapter adapter) {
                if(adapter==null){
                    return;
                }
                listAdapter = adapter;
                listView.setAdapter(listAdapter);
            }
        }.executeOnExecutor(ThreadPoolManager.getInstance().getPageDataLoadExecutor(),s);
    }

    private void buildMember() {
        if(mContext == null){
            return;
        }
        // Loads only while the cache is empty, so repeated searches reuse the same wrapped list
        // until setSearchType clears it.
        if (originalItems.size() == 0) {
            ContactManager contactManager;
            List<OrgMember> orgMembers;
            SelectMember selectMember;
            if(searchType == SearchType.All || searchType == SearchType.OrgMember){
                contactManager = ContactManager.getInstance(mContext);
                orgMembers = contactManager.getAllOrgMembers();
                // All org members are added; members with a null name are skipped later by the
                // filter.
                for(OrgMember e:orgMembers){
                    selectMember = new SelectMember(e,null);
                    originalItems.add(selectMember);
                }
            }
            if(searchType == SearchType.All || searchType == SearchType.LocalContact){
                contactManager = ContactManager.getInstance(mContext);
                List<LocalContact> localContacts = contactManager.getAllLocalContacts();
                for(LocalContact e:localContacts){
                    // Local contacts without a name or without any phone are left out of the
                    // search entirely.
                    if(e.getName() != null && e.getPhone()!= null && e.getPhone().size()!= 0){
                        selectMember = new SelectMember(e,null);
                        originalItems.add(selectMember);
                    }
                }
            }

        }
    }

    public enum SearchType{
        All,OrgMember,LocalContact
    }
}

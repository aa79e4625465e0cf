/*
 * Lets the user pick people to call from one list that merges organisation members and phone-book
 * contacts, filtered by typing on a T9 dial pad. The view is wired in initView, and initData loads
 * the contacts on a background executor into originalList. Every change of the dialled number
 * calls search, which has doSearch rebuild t9SearchList and then hands that list to
 * DialSelectListAdapter. Ticks in the list go through memberActionListener.changeSelect, and the
 * adapter row only changes when that call returns true. The dial pad slides in and out, and
 * dialDoAnimation stops a new slide from starting while one is still running.
 */
package cn.velvirio.sc_uni_app.view.contact.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.ThreadPoolManager;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.contact.ISelectMember;
import cn.velvirio.sc_uni_app.view.contact.MemberActionListener;
import cn.velvirio.sc_uni_app.view.contact.list.DialSelectListAdapter;
import cn.velvirio.sc_uni_app.vo.ContactItem;
import cn.velvirio.sc_uni_app.vo.SearchBean;
import cn.velvirio.sc_uni_app.vo.SelectMember;
import cn.velvirio.sc_uni_app.widget.DialView;
import cn.velvirio.sc_uni_app.widget.ScrollListenerListView;
import cn.velvirio.sc_uni_app.widget.TelSelectDialog;

import com.pinyinsearch.model.PinyinSearchUnit;
import com.pinyinsearch.util.PinyinUtil;
import com.pinyinsearch.util.T9Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.LocalContact;
import velvirio.cn.contact.model.OrgMember;

public class DialSelectFragment extends BaseFragment implements ISelectMember, DialSelectListAdapter.OnNodeSelectedListener {
    private static final String TAG = DialSelectFragment.class.getName();
    protected ScrollListenerListView listView;
    private DialSelectListAdapter listAdapter;
    /**
     * Full merged contact list. It is filled only in initData's onPostExecute and outlives a view
     * rebuild, so initView can re-filter it instead of loading it again.
     */
    private List<ContactItem> originalList = new ArrayList<>();
    private MemberActionListener memberActionListener;
    protected RelativeLayout rlShowDial;
    protected DialView dialView;
    private TelSelectDialog telSelectDialog;
    private OnDialClickListener onDialClickListener;
    /**
     * Last query, trimmed, kept so that a rebuilt view or a finished load can apply it again.
     */
    private String search;
    /**
     * Result list that doSearch fills in place; the same instance is cleared and reused on every
     * search.
     */
    private List<ContactItem> t9SearchList;
    /**
     * Reset to empty whenever the query is cleared. When it is not empty and the new query
     * contains it, doSearch filters the current results instead of originalList.
     */
    private String lastT9SearchInput;
    /**
     * First non-empty query that matched nothing. Any later query that contains it ends with an
     * empty result and the matching is skipped.
     */
    private StringBuffer firstNoT9SearchResultInput = new StringBuffer();
    /**
     * True from the start of a show or hide slide until it ends; showDial and hideDial do nothing
     * while it is set.
     */
    private boolean dialDoAnimation = false;

    public void setMemberActionListener(MemberActionListener memberActionListener) {
        this.memberActionListener = memberActionListener;
    }

    public void setOnDialClickListener(OnDialClickListener onDialClickListener) {
        this.onDialClickListener = onDialClickListener;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_dial_select;
    }

    @Override
    protected void initView() {
        listView = rootView.findViewById(R.id.listView);
        rlShowDial = rootView.findViewById(R.id.rl_show_dial);
        dialView = rootView.findViewById(R.id.dial_view);
        rlShowDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDial();
            }
        });
        // The dial pad is hidden once the list is scrolled to its top or bottom.
        listView.setOnListScrollListener(new ScrollListenerListView.OnListScrollListener() {
            @Override
            public void onScroll(boolean reachTop, boolean reachBottom) {
                if(reachTop || reachBottom) hideDial();
            }
        });
        dialView.setOnConfirmButtonClickListener(new DialView.OnConfirmButtonClickListener() {
            @Override
            public void onConfirmClick(String tel) {
                // The typed number is cleared before the listener hears of the confirm, so the
                // list goes back to its unfiltered state.
                dialView.cleanTelNumber(true);
                if (onDialClickListener != null)
                    onDialClickListener.onConfirm(tel);
            }

            @Override
            public void onCancelClick() {
                dialView.cleanTelNumber(false);
                if (onDialClickListener != null)
                    onDialClickListener.onCancel();
            }
        });
        // Every keypress reaches search, so the list follows the digits as they are typed.
        dialView.setOnTelNumberChangeListener(new DialView.OnTelNumberChangeListener() {
            @Override
            public void onNumberChange(String previousTelNumber, String currentTelNumber) {
                search(currentTelNumber);
            }
        });
        // Key tones are turned off only while the current session is a meeting.
        dialView.setShowTone((sipContext.getCurrentSession() == null || !sipContext.getCurrentSession().isMeeting()));
        // On first creation the contacts are loaded. If the view is rebuilt after loading, the
        // stored query is applied again to attach the adapter to the new list view.
        if (originalList.size() <= 0) {
            initData(mContext);
        } else {
            search(search);
        }
    }

    @Override
    public void onDestroy() {
        // The listener is detached and the adapter dropped, so the next search builds a fresh
        // adapter.
        if (listAdapter != null) {
            listAdapter.setOnNodeSelectedListener(null);
            listAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void changeItemSelected(SelectMember node, boolean isSelected) {
        // Only acts while the list view shows this adapter. A local contact updates a phone-book
        // row, an org member a member row, and other types are ignored.
        if (listAdapter != null && listView.getAdapter() == listAdapter) {
            if (node.getType() == SelectMember.TYPE_LOCAL_CONTACT) {
                listAdapter.setSelected(node.getId(), ContactItem.ContactType.Type_Private, isSelected, node.getTel());
            } else if (node.getType() == SelectMember.TYPE_ORG_MEMBER) {
                listAdapter.setSelected(node.getId(), ContactItem.ContactType.Type_Member, isSelected, node.getTel());
            }
        }
    }

    @Override
    public void onMemberSelectedChange(OrgMember member, String tel, boolean isSelected) {
        // Each status is 1 only when the given number is that field of the member and the call is
        // a selection. For example, tel equal to the mobile number with isSelected true gives
        // telSelectStatus 0 and phoneSelectStatus 1. So the second phone is deselected and the
        // mobile is selected, which keeps at most one of the member's numbers ticked.
        int telSelectStatus = 0;
        int phoneSelectStatus = 0;
        if (tel.equals(member.getMemTel2()) && isSelected)
            telSelectStatus = 1;
        if (tel.equals(member.getMemMobile()) && isSelected)
            phoneSelectStatus = 1;

        if (memberActionListener != null) {
            // Deselections run before selections, so the listener never holds both numbers of the
            // member at once.
            if (telSelectStatus == 0) {
                if (memberActionListener.changeSelect(member.getMemTel2(), member, false)) {
                    listAdapter.setSelected(member.getId(), ContactItem.ContactType.Type_Member, false, member.getMemTel2());
                }
            }
            if (phoneSelectStatus == 0) {
                if (memberActionListener.changeSelect(member.getMemMobile(), member, false)) {
                    listAdapter.setSelected(member.getId(), ContactItem.ContactType.Type_Member, false, member.getMemMobile());
                }
            }
            if (telSelectStatus != 0) {
                if (memberActionListener.changeSelect(member.getMemTel2(), member, true)) {
                    listAdapter.setSelected(member.getId(), ContactItem.ContactType.Type_Member, true, member.getMemTel2());
                }
            }
            if (phoneSelectStatus != 0) {
                if (memberActionListener.changeSelect(member.getMemMobile(), member, true)) {
                    listAdapter.setSelected(member.getId(), ContactItem.ContactType.Type_Member, true, member.getMemMobile());
                }
            }
        }
        dialView.cleanTelNumber(true);
    }

    @Override
    public void onLocalSelectedChange(final ContactItem contactItem, final boolean isSelected, final String tel) {
        // The phone-book entry is looked up again by the row's id to get its current number list.
        final LocalContact localContact = ContactManager.getInstance(mContext).getLocalContactById((int) contactItem.getId());
        // With one number, the tap toggles. isSelected is the row's state before the tap, so the
        // new state is its negation. The passed number is used when present, otherwise the
        // contact's first number.
        if (localContact.getPhone().size() == 1) {
            if (!TextUtils.isEmpty(tel)) {
                if (memberActionListener.changeSelect(tel, localContact, !isSelected)) {
                    listAdapter.setSelected(contactItem.getId(), ContactItem.ContactType.Type_Private, !isSelected, tel);
                }
            } else {
                if (memberActionListener.changeSelect(localContact.getFirstPhone(), localContact, !isSelected)) {
                    listAdapter.setSelected(contactItem.getId(), ContactItem.ContactType.Type_Private, !isSelected, localContact.getFirstPhone());
                }
            }
            dialView.cleanTelNumber(true);
        } else {
            // With several numbers a dialog asks which one to use. The dialog is created once and
            // reused, and its listener is replaced on each tap so it refers to this contact.
            if (telSelectDialog == null) {
                telSelectDialog = new TelSelectDialog(mContext);
            }
            telSelectDialog.setOnSelectTelListener(new TelSelectDialog.OnSelectTelListener() {
                @Override
                public void selectTel(String deselectedTel, String selectedTel) {
                    if (memberActionListener != null) {
                        if (!TextUtils.isEmpty(deselectedTel)) {
                            if (memberActionListener.changeSelect(deselectedTel, localContact, false)) {
                                listAdapter.setSelected(contactItem.getId(), ContactItem.ContactType.Type_Private, false, deselectedTel);
                            }
                        }
                        if (!TextUtils.isEmpty(selectedTel)) {
                            if (memberActionListener.changeSelect(selectedTel, localContact, true)) {
                                listAdapter.setSelected(contactItem.getId(), ContactItem.ContactType.Type_Private, true, selectedTel);
                            }
                        }
                    }
                    dialView.cleanTelNumber(true);
                }
            });
            telSelectDialog.setData(contactItem.getTelList(), tel);
            telSelectDialog.show();
        }
    }

    public void initData(final Context context) {
        // Contacts are loaded off the main thread on the shared page-data executor. If no context
        // is passed, doInBackground yields null.
        new AsyncTask<Context, Void, List<ContactItem>>() {
            @Override
            protected List<ContactItem> doInBackground(Context... params) {
                if (params != null && params.length > 0) {
                    return doLoadContacts(params[0]);
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<ContactItem> contactList) {
                // The loaded list replaces originalList, and the list is shown only when at least
                // one contact was found.
                originalList.clear();
                originalList.addAll(contactList);
                if (originalList.size() > 0) search(search);
            }
        }.executeOnExecutor(ThreadPoolManager.getInstance().getPageDataLoadExecutor(), context);
    }

    public void search(String search) {
        // The trimmed query is stored before the context check. A call made before the fragment
        // has a context therefore still counts when initView or the load later calls search.
        if (null == search) {
            this.search = null;
        } else {
            this.search = search.trim();
        }
        if (mContext == null) {
            return;
        }
        doSearch(this.search);
        // The adapter receives the query as passed, while filtering used the trimmed copy. The
        // selected map is passed each time so rows show the current ticks.
        if (listAdapter == null) {
            listAdapter = new DialSelectListAdapter(mContext, search, t9SearchList, memberActionListener.getSelectedMap());
            listAdapter.setOnNodeSelectedListener(this);
            listView.setAdapter(listAdapter);
        } else {
            listAdapter.setData(search, t9SearchList, memberActionListener.getSelectedMap());
            if (listView.getAdapter() != listAdapter) {
                listView.setAdapter(listAdapter);
            }
        }
    }

    protected void doSearch(String search) {
        // The same list object is reused and cleared, and this happens before any early return
        // below.
        if (null == t9SearchList) {
            t9SearchList = new ArrayList<>();
        } else {
            t9SearchList.clear();
        }
        // An empty query clears every item's match state, shows the whole list and resets both
        // memos.
        if (TextUtils.isEmpty(search)) {
            ContactItem contact;
            int originalListSize = originalList.size();
            for (int i = 0; i < originalListSize; i++) {
                contact = originalList.get(i);
                contact.setSearchByType(SearchBean.SearchByType.SearchByNull);
                contact.clearMatchKeywords();
                contact.setMatchStartIndex(-1);
                contact.setMatchLength(0);
                contact.setMatchTel(null);
                contact.setMatchTelIndex(-1);
            }
            t9SearchList.addAll(originalList);
            lastT9SearchInput = "";
            firstNoT9SearchResultInput.delete(0, firstNoT9SearchResultInput.length());
            Log.d(TAG, "null == search, searchResultInput.length = " + firstNoT9SearchResultInput.length());
            return;
        }
        // Skips matching when the query extends a query that already found nothing. For example,
        // if "53" matched nothing, then "532" returns here with an empty result. A query that no
        // longer contains the stored one, such as "5" after a backspace, clears the stored one and
        // searches again.
        if (firstNoT9SearchResultInput.length() > 0) {
            if (search.contains(firstNoT9SearchResultInput.toString())) {
                Log.d(TAG, "null != search, searchResultInput.length = " + firstNoT9SearchResultInput.length() + " [" + firstNoT9SearchResultInput.toString() + "]  ;keyword.length = " + search + " [" + search + "]");
                return;
            } else {
                Log.d(TAG, "null != search, searchResultInput.length = " + firstNoT9SearchResultInput.length() + " [" + firstNoT9SearchResultInput.toString() + "]  ;keyword.length = " + search + " [" + search + "]");
                firstNoT9SearchResultInput.delete(0, firstNoT9SearchResultInput.length());
            }
        }
        // The current results are copied first, because t9SearchList is cleared before the loop
        // and the copy is what the loop reads.
        List<ContactItem> sourceList = originalList;
        if (!TextUtils.isEmpty(lastT9SearchInput)) {
            if (search.contains(lastT9SearchInput)) {
                sourceList = new ArrayList<>();
                sourceList.addAll(t9SearchList);
            }
        }
        t9SearchList.clear();

        ContactItem contactItem;
        PinyinSearchUnit pinyinSearchUnit;
        boolean isMatched, isMatchedTel;
        int sourceListSize = sourceList.size();
        // A name match through the contact's pinyin T9 unit wins over a number match. Items that
        // match neither are left out.
        for (int i = 0; i < sourceListSize; i++) {
            contactItem = sourceList.get(i);
            pinyinSearchUnit = contactItem.getPinyinSearchUnit();
            isMatched = T9Util.match(pinyinSearchUnit, search);
            isMatchedTel = contactItem.matchTel(search);
            if (isMatched) {
                contactItem.setSearchByType(SearchBean.SearchByType.SearchByName);
                contactItem.setMatchKeywords(pinyinSearchUnit.getMatchKeyword().toString());
                // Finds where the matched keyword sits in the displayed name. It is -1 when the
                // keyword is not a literal substring of the name.
                int matchStartIndex = contactItem.getName().indexOf(contactItem.getMatchKeywords().toString());
                contactItem.setMatchStartIndex(matchStartIndex);
                contactItem.setMatchLength(contactItem.getMatchKeywords().length());
                t9SearchList.add(contactItem);
            } else if (isMatchedTel) {
                contactItem.setSearchByType(SearchBean.SearchByType.SearchByTel);
                t9SearchList.add(contactItem);
            }
        }
        // Only the first query with no results is remembered, so a longer failing query does not
        // replace a shorter one.
        if (t9SearchList.size() <= 0) {
            if (firstNoT9SearchResultInput.length() <= 0) {
                firstNoT9SearchResultInput.append(search);
                Log.d(TAG, "null != search, no search result, searchResultInput.length = " + firstNoT9SearchResultInput.length() + " [" + firstNoT9SearchResultInput.toString() + "]  ;keyword.length = " + search + " [" + search + "]");
            }
        } else {
            Collections.sort(t9SearchList, ContactItem.getSearchComparator());
        }
    }

    /**
     * Members and phone-book contacts are split by whether the name starts with a kanji. Each
     * group is sorted, and then the letter-named contacts are merged into the kanji list by first
     * letter.
     */
    protected List<ContactItem> doLoadContacts(final Context context) {
        List<ContactItem> contactList = new ArrayList<>();
        List<ContactItem> kanjiContactList = new ArrayList<>();
        List<ContactItem> letterContactList = new ArrayList<>();
        if (context != null) {
            long timeB = System.currentTimeMillis();
            loadOrgMember(context, kanjiContactList, letterContactList);
            loadLocalContact(context, kanjiContactList, letterContactList);
            long timeE = System.currentTimeMillis();
            Log.e(TAG, "loadTime[" + (timeE - timeB) + "]");
        }
        long timeB = System.currentTimeMillis();
        Collections.sort(kanjiContactList, ContactItem.getAscComparator());
        Collections.sort(letterContactList, ContactItem.getAscComparator());
        contactList.addAll(kanjiContactList);
        int letterContactListSize = letterContactList.size();
        int sameFirstLetterStartPosition = 0;
        boolean hasNoSamePosition = false;
        // The cursor only moves forward, and it ends one past the inspected slot. For example,
        // with first letters [b, d], inserting "c" stops at index 1 and gives [b, c, d] with the
        // cursor at 2. "e" then runs past the end and is appended at 3.
        for (int i = 0; i < letterContactListSize; i++) {
            String firstLetter = PinyinUtil.getFirstLetter(letterContactList.get(i).getPinyinSearchUnit());
            int c = sameFirstLetterStartPosition;
            for (; c < contactList.size(); c++) {
                ++sameFirstLetterStartPosition;
                String item = PinyinUtil.getFirstLetter(contactList.get(c).getPinyinSearchUnit());
                // A null first letter fails this test straight away, so such an item is inserted
                // at the cursor.
                if (firstLetter != null && (firstLetter.charAt(0) >= item.charAt(0) && firstLetter.charAt(0) <= 'z')) {
                    hasNoSamePosition = false;
                } else {
                    hasNoSamePosition = true;
                    break;
                }
            }
            // If the scan reached the end of the list, the item is appended at the end.
            if (c >= contactList.size()) {
                hasNoSamePosition = true;
                ++sameFirstLetterStartPosition;
            }
            if (hasNoSamePosition) {
                contactList.add(c, letterContactList.get(i));
                hasNoSamePosition = false;
            }
        }
        //把所有的联系人排在最后
        Collections.sort(contactList, ContactItem.getTypeComparator());
        // Collections.sort is stable, so the type sort keeps the letter order merged above within
        // each type.
        long timeE = System.currentTimeMillis();
        Log.e(TAG, "sortTime[" + (timeE - timeB) + "]");

        return contactList;
    }

    protected void loadOrgMember(Context context, List<ContactItem> kanjiContactList, List<ContactItem> letterContactList) {
        // Every member is kept. A member with an empty name goes to the letter list.
        List<OrgMember> orgMemberList = ContactManager.getInstance(context).getAllOrgMembers();
        for (OrgMember member : orgMemberList) {
            ContactItem contactItem = new ContactItem(member);
            boolean isKanji = false;
            if (contactItem.getName().length() > 0 && PinyinUtil.isKanji(contactItem.getName().charAt(0))) {
                isKanji = true;
            }
            if (isKanji) {
                kanjiContactList.add(contactItem);
            } else {
                letterContactList.add(contactItem);
            }
        }
    }

    protected void loadLocalContact(Context context, List<ContactItem> kanjiContactList, List<ContactItem> letterContactList) {
        List<LocalContact> localContactList = ContactManager.getInstance(context).getAllLocalContacts();
        for (LocalContact localContact : localContactList) {
            // Phone-book entries with no name or no number are skipped, which is why the selection
            // handlers can assume at least one number.
            if (localContact.getName() != null && (localContact.getPhone() != null && localContact.getPhone().size() != 0)) {
                ContactItem contactItem = new ContactItem(localContact);
                boolean isKanji = false;
                if (contactItem.getName().length() > 0 && PinyinUtil.isKanji(contactItem.getName().charAt(0))) {
                    isKanji = true;
                }
                if (isKanji) {
                    kanjiContactList.add(contactItem);
                } else {
                    letterContactList.add(contactItem);
                }
            }
        }
    }

    private void showDial() {
        // Nothing happens if the pad is already visible or a slide is running.
        if (dialView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (dialDoAnimation) {
            return;
        }
        final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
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
        // The pad stays invisible until the slide-in starts, and onAnimationStart makes it
        // visible.
        dialView.setVisibility(View.INVISIBLE);
        dialView.startAnimation(animation);
        dialDoAnimation = true;
    }

    private void hideDial() {
        if (dialView.getVisibility() == View.GONE) {
            return;
        }
        if (dialDoAnimation) {
            return;
        }
        // The pad becomes GONE only when the slide-out ends, so it stays on screen during the
        // slide.
        final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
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

    /**
     * Notified after the dial pad has already cleared its number.
     */
    public interface OnDialClickListener {
        void onConfirm(String tel);

        void onCancel();
    }

}

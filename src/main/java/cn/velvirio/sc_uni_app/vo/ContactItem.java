/*
 * A directory member, phone-book contact or group as the dial-pad search lists it: name (cut
 * into pinyin units for T9 matching), numbers, and the search state of SearchBean. matchTel finds
 * the first number containing the typed digits.
 */
package cn.velvirio.sc_uni_app.vo;

import android.text.TextUtils;

import com.pinyinsearch.model.PinyinSearchUnit;
import com.pinyinsearch.util.PinyinUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import velvirio.cn.contact.model.DispGroup;
import velvirio.cn.contact.model.LocalContact;
import velvirio.cn.contact.model.OrgMember;

public class ContactItem extends SearchBean {
    public enum ContactType {
        Type_Member, Type_Group, Type_Private
    }

    private long id;
    private String name;
    private ContactType type;
    private final List<String> telList = new ArrayList<>();
    private final PinyinSearchUnit pinyinSearchUnit;
    private String matchTel;
    private int matchTelIndex = -1;
    private Object data;

    public ContactItem(OrgMember member) {
        this(member.getId() == null ? 0 : member.getId(), member.getMemName(), ContactType.Type_Member);
        addTel(member.getMemTel());
        addTel(member.getMemMobile());
        addTel(member.getMemTel2());
        data = member;
    }

    public ContactItem(LocalContact contact) {
        this(contact.getId() == null ? 0 : contact.getId(), contact.getName(), ContactType.Type_Private);
        if (contact.getPhone() != null) for (String tel : contact.getPhone()) addTel(tel);
        data = contact;
    }

    public ContactItem(DispGroup group) {
        this(group.getId() == null ? 0 : group.getId(), group.getGroupName(), ContactType.Type_Group);
        addTel(group.getGroupNo());
        data = group;
    }

    public ContactItem(long id, String name, ContactType type) {
        this.id = id;
        this.name = name == null ? "" : name;
        this.type = type;
        pinyinSearchUnit = new PinyinSearchUnit(this.name);
        PinyinUtil.parse(pinyinSearchUnit);
    }

    private void addTel(String tel) {
        if (!TextUtils.isEmpty(tel) && !telList.contains(tel)) telList.add(tel);
    }

    public long getId() { return id; }
    public String getName() { return name; }
    public ContactType getType() { return type; }
    public List<String> getTelList() { return telList; }
    public PinyinSearchUnit getPinyinSearchUnit() { return pinyinSearchUnit; }
    public Object getData() { return data; }
    public String getMatchTel() { return matchTel; }
    public void setMatchTel(String matchTel) { this.matchTel = matchTel; }
    public int getMatchTelIndex() { return matchTelIndex; }
    public void setMatchTelIndex(int matchTelIndex) { this.matchTelIndex = matchTelIndex; }

    /** Whether one of the numbers contains the digits; remembers that number and where they start. */
    public boolean matchTel(String search) {
        matchTel = null;
        matchTelIndex = -1;
        if (TextUtils.isEmpty(search)) return false;
        for (String tel : telList) {
            int index = tel.indexOf(search);
            if (index >= 0) {
                matchTel = tel;
                matchTelIndex = index;
                return true;
            }
        }
        return false;
    }

    /** By pinyin of the name, then by the name itself. */
    public static Comparator<ContactItem> getAscComparator() {
        return (a, b) -> {
            String la = PinyinUtil.getFirstLetter(a.pinyinSearchUnit);
            String lb = PinyinUtil.getFirstLetter(b.pinyinSearchUnit);
            int c = (la == null ? "" : la).compareTo(lb == null ? "" : lb);
            return c != 0 ? c : a.name.compareTo(b.name);
        };
    }

    /** Name matches before number matches; within each, earlier match first. */
    public static Comparator<ContactItem> getSearchComparator() {
        return (a, b) -> {
            if (a.getSearchByType() != b.getSearchByType()) {
                return a.getSearchByType() == SearchByType.SearchByName ? -1
                        : b.getSearchByType() == SearchByType.SearchByName ? 1 : 0;
            }
            int ia = a.getSearchByType() == SearchByType.SearchByTel ? a.matchTelIndex : a.getMatchStartIndex();
            int ib = b.getSearchByType() == SearchByType.SearchByTel ? b.matchTelIndex : b.getMatchStartIndex();
            return Integer.compare(ia, ib);
        };
    }

    /** Members, then groups, then phone-book contacts. */
    public static Comparator<ContactItem> getTypeComparator() {
        return (a, b) -> Integer.compare(a.type.ordinal(), b.type.ordinal());
    }
}

/*
 * A member-picking page of SelectMemberActivity: it shows selection changes made elsewhere and
 * reports its own through the MemberActionListener.
 */
package cn.velvirio.sc_uni_app.view.contact;

import cn.velvirio.sc_uni_app.vo.SelectMember;

public interface ISelectMember {
    void changeItemSelected(SelectMember member, boolean selected);

    void setMemberActionListener(MemberActionListener memberActionListener);
}

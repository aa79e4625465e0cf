/*
 * The member picker's selection, as its pages see it: changeSelect asks to (de)select a number
 * of a member, contact or group member (object) and answers whether it was accepted.
 */
package cn.velvirio.sc_uni_app.view.contact;

import java.util.Map;

import cn.velvirio.sc_uni_app.vo.SelectMember;

public interface MemberActionListener {
    boolean changeSelect(String tel, Object object, boolean isSelect);

    Map<String, SelectMember> getSelectedMap();

    void cleanSearch();
}

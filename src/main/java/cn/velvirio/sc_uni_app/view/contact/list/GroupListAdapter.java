/*
 * The dispatch groups list (name and group-type icon).
 */
package cn.velvirio.sc_uni_app.view.contact.list;

import android.content.Context;

import java.util.List;

import cn.velvirio.sc_uni_app.vo.ContactItem_jwj;

public class GroupListAdapter extends BaseContactListAdapter {
    public GroupListAdapter(Context context, List<ContactItem_jwj> items) {
        super(context, items);
    }
}

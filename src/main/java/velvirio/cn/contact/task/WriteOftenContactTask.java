/*
 * After a call, counts the called number among the often-used contacts, as the group, member or
 * plain number it belongs to.
 */
package velvirio.cn.contact.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.manager.impl.OftenContactManagerImpl;
import velvirio.cn.contact.model.DispGroup;
import velvirio.cn.contact.model.OftenContact;
import velvirio.cn.contact.model.OrgMember;

public class WriteOftenContactTask extends AsyncTask<Void, Void, Void> {

    private final ContactManager contactManager;
    private final String tel;

    public WriteOftenContactTask(ContactManager contactManager, String tel) {
        this.contactManager = contactManager;
        this.tel = tel;
    }

    /**
     * A dispatch group is looked up first, then an org member; any other number is kept as a
     * dialled one. An empty number is not recorded.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        if (TextUtils.isEmpty(tel)) {
            return null;
        }
        OftenContactManagerImpl often = contactManager.getOftenContactManager();
        DispGroup group = contactManager.getDispGroupByTel(tel);
        if (group != null && group.getId() != null) {
            often.insertOrUpdate(OftenContact.DataType.Group, group.getId(), group.getGroupName(), tel,
                    OftenContact.DataFromType.Unknown);
            return null;
        }
        OrgMember member = contactManager.getOrgMemberByTel(tel);
        if (member != null && member.getId() != null) {
            often.insertOrUpdate(OftenContact.DataType.Member, member.getId(), member.getMemName(), tel,
                    OftenContact.DataFromType.Unknown);
        } else {
            often.insertOrUpdate(OftenContact.DataType.Dial, 0, tel, tel, OftenContact.DataFromType.Unknown);
        }
        return null;
    }
}

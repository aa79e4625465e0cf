/*
 * The phone-book contacts page of the contacts tab: PrivateContactFragment lists the local
 * contacts; tapping one opens its details (ContactDetailActivity with "isPrivate") instead of
 * selecting it.
 */
package cn.velvirio.sc_uni_app.view.contact;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.contact.fragment.PrivateContactFragment;
import cn.velvirio.sc_uni_app.vo.SelectMember;
import velvirio.cn.contact.model.LocalContact;

public class ContactPrivateActivity extends BaseActivity implements MemberActionListener {
    private final Map<String, SelectMember> noSelection = new HashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_contact_private;
    }

    @Override
    public void initView() {
        PrivateContactFragment fragment = new PrivateContactFragment();
        fragment.setMemberActionListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss();
    }

    /** A tap on a contact opens it; nothing is ever selected here. */
    @Override
    public boolean changeSelect(String tel, Object object, boolean isSelect) {
        if (isSelect && object instanceof LocalContact) {
            Intent intent = new Intent(this, ContactDetailActivity.class);
            intent.putExtra("id", (long) ((LocalContact) object).getId().intValue());
            intent.putExtra("isPrivate", true);
            startActivity(intent);
        }
        return false;
    }

    @Override
    public Map<String, SelectMember> getSelectedMap() {
        return noSelection;
    }

    @Override
    public void cleanSearch() {
    }
}

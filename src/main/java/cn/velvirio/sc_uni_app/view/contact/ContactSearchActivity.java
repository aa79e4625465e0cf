/*
 * Searches the directory by name, pinyin or initials as the user types (SearchMemberFragment);
 * tapping a member opens its details, tapping a department opens that department.
 */
package cn.velvirio.sc_uni_app.view.contact;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.contact.fragment.ContactNodeFragment;
import cn.velvirio.sc_uni_app.view.contact.fragment.SearchMemberFragment;
import cn.velvirio.sc_uni_app.widget.ClearEditText;
import velvirio.cn.contact.model.OrgDept;
import velvirio.cn.contact.model.OrgMember;

public class ContactSearchActivity extends BaseActivity implements ContactNodeFragment.OnNodeClickListener {
    private SearchMemberFragment fragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_contact_search;
    }

    @Override
    public void initView() {
        fragment = new SearchMemberFragment();
        fragment.setOnNodeClickListener(this);
        fragment.setSelect(false);
        fragment.setSearch("");
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss();
        ClearEditText searchEdit = findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                fragment.setSearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onOrgDeptClick(OrgDept orgDept) {
        Intent intent = new Intent(this, ContactNodeActivity.class);
        intent.putExtra(ContactNodeActivity.EXTRA_ORG_CODE, orgDept.getOrgCode());
        startActivity(intent);
    }

    @Override
    public void onOrgMemberClick(OrgMember orgMember) {
        Intent intent = new Intent(this, ContactDetailActivity.class);
        intent.putExtra("id", orgMember.getId().longValue());
        startActivity(intent);
    }
}

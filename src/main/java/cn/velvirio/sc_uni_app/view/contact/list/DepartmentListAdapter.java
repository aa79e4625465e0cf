/*
 * The directory's top level as an expandable list: each root department (group) with its child
 * departments (children).
 */
package cn.velvirio.sc_uni_app.view.contact.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.velvirio.sc_uni_app.R;
import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.OrgDept;

public class DepartmentListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<OrgDept> groups = new ArrayList<>();
    private final List<List<OrgDept>> children = new ArrayList<>();

    public DepartmentListAdapter(Context context, ContactManager contactManager) {
        this.context = context;
        // Roots are the departments whose parent is not itself a known department.
        List<OrgDept> all = contactManager.getAllOrgDept();
        java.util.Set<Long> ids = new java.util.HashSet<>();
        if (all != null) for (OrgDept d : all) ids.add(d.getId());
        if (all != null) {
            for (OrgDept root : all) {
                if (root.getParentId() != null && ids.contains(root.getParentId())) continue;
                groups.add(root);
                List<OrgDept> sub = contactManager.getOrgDeptsByParentId(root.getId());
                children.add(sub == null ? new ArrayList<OrgDept>() : sub);
            }
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private View row(View convertView, ViewGroup parent, String text) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_node, parent, false);
        }
        ((TextView) convertView).setText(text);
        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return row(convertView, parent, groups.get(groupPosition).getDeptName());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = row(convertView, parent, children.get(groupPosition).get(childPosition).getDeptName());
        v.setPadding(48, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

/*
 * Feeds an expandable list in which every header in groupList expands to exactly one text, looked
 * up in childList by the header string itself. The list and the map are kept as the references
 * given, so the caller's later changes to them show through.
 */
package co.pridafen.iotnetswitcher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import co.pridafen.iotnetswitcher.R;

import java.util.HashMap;
import java.util.List;

/**
 * The About screen's sections: each group is a header, and its one child the text that the map
 * gives for that header.
 */
public class AboutExListAdapter extends BaseExpandableListAdapter {
    private Context myContext;
    private List<String> groupList;
    private HashMap<String, String> childList;

    public AboutExListAdapter(Context myContext, List<String> groupList, HashMap<String, String> childList) {
        this.myContext = myContext;
        this.groupList = groupList;
        this.childList = childList;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child, whatever the header; its text is the map's value for that header.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because the header string is the key, so a header absent from
        // the map gives null.
        return childList.get(groupList.get(groupPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0 in practice, since each group has a single child.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are plain positions, so they do not follow an item when the data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        TextView row = (TextView) LayoutInflater.from(myContext).inflate(R.layout.about_group_item, parent, false);
        row.setText((String) getGroup(groupPosition));
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView row = (TextView) LayoutInflater.from(myContext).inflate(R.layout.about_child_item, parent, false);
        row.setText((String) getChild(groupPosition, childPosition));
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The section texts can't be tapped or selected.
        return false;
    }
}

/*
 * Adapter base for an expandable list whose groups are ExpandableGroup items: group calls index
 * data, and child calls index into that group's getChildren list. The constructor keeps the
 * context and its Application cast to App, plus an inflater for subclasses. Subclasses supply only
 * the group and child views; ids are positions and no child is selectable.
 */
package com.belleno.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

/**
 * Base for expandable lists whose groups supply their own child lists. App is the application type
 * and Ctx the context type.
 */
public abstract class ExpandableGroupAdapter<T extends ExpandableGroup<?>, App, Ctx> extends BaseExpandableListAdapter {
    protected App application;
    protected Ctx context;
    protected LayoutInflater inflater = null;
    protected ArrayList<T> data;

    /**
     * p_context must be an Activity or the casts fail. The App cast is unchecked.
     */
    public ExpandableGroupAdapter(Ctx p_context, ArrayList<T> p_data) {
        super();
        context = p_context;
        application = (App)((Activity)context).getApplication();
        inflater = LayoutInflater.from((Context)context);
        data = p_data;
    }

    public int getGroupCount() {
        // A null data list throws here; setData must be given a list before the list view asks for
        // counts.
        return data.size();
    }

    public int getChildrenCount(int p_groupPosition) {
        // getChildren is called on every request, so a group whose children list is null throws at
        // this point.
        return data.get(p_groupPosition).getChildren().size();
    }

    public Object getGroup(int p_groupPosition) {
        return data.get(p_groupPosition);
    }

    public Object getChild(int p_groupPosition, int p_childPosition) {
        return data.get(p_groupPosition).getChildren().get(p_childPosition);
    }

    public long getGroupId(int p_groupPosition) {
        // Ids are plain positions; child ids repeat across groups, e.g. the first child of every
        // group has id 0.
        return p_groupPosition;
    }

    public long getChildId(int p_groupPosition, int p_childPosition) {
        return p_childPosition;
    }

    public boolean hasStableIds() {
        // False because position-based ids change whenever items are inserted or removed.
        return false;
    }

    public boolean isChildSelectable(int p_groupPosition, int p_childPosition) {
        return false;
    }

    public ArrayList<T> getData() {
        return data;
    }

    public void setData(ArrayList<T> p_data) {
        // Only the reference changes; callers need notifyDataSetChanged for the list to redraw
        // with the new data.
        data = p_data;
    }

    @Override public abstract View getGroupView(int groupPosition, boolean isExpanded, View convertView,
        ViewGroup parent);

    @Override public abstract View getChildView(int groupPosition, int childPosition, boolean isLastChild,
        View convertView, ViewGroup parent);
}

package com.belleno.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ListLinearLayout extends LinearLayout {
	
	private BaseAdapter adapter = null;
	/**
	 * Children before this index are left untouched; children from this index on are recycled as
	 * the adapter's item views.
	 */
	private int indexChild = 0;
	
	public ListLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListLinearLayout(Context context) {
		super(context);
	}

	public BaseAdapter getAdapter() {
		return this.adapter;
	}

	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		// Registering before refreshChildren means every later notifyDataSetChanged rebuilds the
		// children through dataSetObserver.
		if (adapter != null) {
			this.adapter.registerDataSetObserver(dataSetObserver);
		}
		this.refreshChildren();
	}
	
	public int getIndexChild() {
		return indexChild;
	}
	
	public void setIndexChild(int index) {
		this.indexChild  = index;
	}
	
	private DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			refreshChildren();
		}
	};
	
	/**
	 * Hides the children from indexChild on and reuses them as convert views
	 * for the adapter's items.
	 */
	private void refreshChildren() {
		if (adapter == null) {
			return;
		}
		ArrayList<View> scrapViews = new ArrayList<View>();
		
		// Every recycled child starts hidden, so children beyond adapter.getCount() stay GONE
		// rather than being removed.
		for (int i = indexChild, len = this.getChildCount(); i < len; i++) {
			View child = this.getChildAt(i);
			child.setVisibility(View.GONE);
			scrapViews.add(child);
		}
		
		int scrapWidth = scrapViews.size();
		for (int i = 0, len = adapter.getCount(); i < len; i++) {
			View scrap = i<scrapWidth?scrapViews.get(i):null;
			View child = adapter.getView(i, scrap, this);
			// A convert view that is already a child keeps its place; a view with no parent takes
			// the place of the convert view it was given, or is appended when there was none.
			if (child.getParent() == null) {
				this.removeView(scrap);
				this.addView(child, indexChild + i);
			}
			child.setVisibility(View.VISIBLE);
		}
	}
	
}

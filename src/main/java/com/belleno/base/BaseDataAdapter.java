/*
 * Supplies list-adapter plumbing over an ArrayList of items and leaves only getView to subclasses.
 * The constructor casts the context to Activity and to Context, so it must be an Activity, and
 * casts that Activity's Application to App. Every row reports view type 0 and uses its position as
 * its id.
 */
package com.belleno.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseDataAdapter<T,App,Ctx> extends BaseAdapter {

  protected App application;
  protected Ctx activity;
  protected LayoutInflater inflater;
  protected ArrayList<T> items;
  
  public BaseDataAdapter(Ctx context, ArrayList<T> items){
	this.activity = context;
	this.application=(App) ((Activity)context).getApplication();
	this.inflater = LayoutInflater.from((Context)context);
	this.items = items;
  }

  public ArrayList<T> getData() {
    return items;
  }

  public void setData(ArrayList<T> items) {
    this.items = items;
  }

  @Override
  public int getCount() {
    // items must be non-null here, so setData(null) makes getCount throw.
    return items.size();
  }

  @Override
  public T getItem(int i) {
    T ret = null;
    // A position outside the list returns null instead of throwing.
    if (i >= 0 && i < items.size()) {
      ret = items.get(i);
    } 
    return ret;
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public int getItemViewType(int i) {
    return 0;
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public abstract View getView(int i, View convertView, ViewGroup viewGroup);

}

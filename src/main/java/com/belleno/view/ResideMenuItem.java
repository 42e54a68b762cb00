/*
 * A menu row with an icon and a title, built by inflating one of two layouts chosen by the side of
 * the menu it belongs to. Every constructor runs initView first, so the icon and title views exist
 * before the constructors or setters fill them.
 */
package com.belleno.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.ResourceIds;

public class ResideMenuItem extends LinearLayout {

	private int direction;
	private ImageView iconView;
	private TextView titleView;

	public ResideMenuItem(Context context, int direction) {
		super(context);
		initView(context, direction);
	}

	/**
	 * @param context
	 * @param direction
	 * @param iconResource
	 * @param titleResrouce
	 */
	public ResideMenuItem(Context context, int direction, int iconResource, int titleResrouce) {
		super(context);
		initView(context, direction);
		iconView.setImageResource(iconResource);
		titleView.setText(titleResrouce);
	}

	/**
	 * @param context
	 * @param direction
	 * @param iconResource
	 * @param title
	 */
	public ResideMenuItem(Context context, int direction, int iconResource, String title) {
		super(context);
		initView(context, direction);
		iconView.setImageResource(iconResource);
		titleView.setText(title);
	}

	/**
	 * Any direction other than ResideMenu.DIRECTION_LEFT inflates the right-side layout. The
	 * stored value is what ResideMenu.addMenuItem reads to put the item in its left or right list.
	 */
	private void initView(Context context, int direction) {
		this.direction = direction;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (direction == ResideMenu.DIRECTION_LEFT)
			inflater.inflate(ResourceIds.layout.reside_menu_item_left, this);
		else
			inflater.inflate(ResourceIds.layout.reside_menu_item_right, this);
		// Both ids must exist in either layout; otherwise these fields stay null and the later
		// setImageResource or setText calls throw.
		iconView = (ImageView) findViewById(ResourceIds.id.item_icon);
		titleView = (TextView) findViewById(ResourceIds.id.item_title);
	}

	public void setIcon(int icon) {
		iconView.setImageResource(icon);
	}

	public void setTitle(int title) {
		titleView.setText(title);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public int getDirection() {
		return direction;
	}
}

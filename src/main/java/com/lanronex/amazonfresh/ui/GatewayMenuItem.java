/*
 * Builds a compound menu row from a layout, holding a title, an action label and an optional
 * numeric counter badge. The constructor reads the four values from XML attributes, inflates the
 * row into itself, applies light and bold fonts, and decides once whether the badge shows.
 * Afterwards setItemCount can change the badge at runtime. It decides visibility from the count
 * alone and ignores the XML visibility flag.
 */
package com.lanronex.amazonfresh.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanronex.amazonfresh.util.FontUtils;
import com.lanronex.freshclient.R;

public class GatewayMenuItem extends RelativeLayout {

	CharSequence menuItemTitle;
	CharSequence menuItemAction;
	int menuItemDashCount;
	boolean menuItemDashCounterVisibility;
	
	TextView menuItemActionTextView;
	TextView menuItemTitleTextView;
	TextView menuItemDashCounterTextView;
	
	public GatewayMenuItem(Context context) {
		//invokes the second call
		this(context, null);
	}

	public GatewayMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Read parameters from layout defined file
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GatewayMenuItem, 0, 0);
		menuItemAction = a.getText(R.styleable.GatewayMenuItem_menuItemAction);
		menuItemTitle = a.getText(R.styleable.GatewayMenuItem_menuItemTitle);
		menuItemDashCount = a.getInt(R.styleable.GatewayMenuItem_menuItemDashCount, 0);
		menuItemDashCounterVisibility = a.getBoolean(R.styleable.GatewayMenuItem_menuItemDashCounterVisibility, false);
		// The TypedArray must be recycled once it is read, and before it can be reused.
		a.recycle();
		
		LayoutInflater inflater = (LayoutInflater) 	context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this makes the row this view's child, so the findViewById lookups below
		// must come after inflation.
		inflater.inflate(R.layout.gateway_menu_item, this, true);
		
		Typeface roboto_light = FontUtils.getFont(context,FontUtils.CustomFont.ROBOTO_LIGHT);
		Typeface roboto_bold = FontUtils.getFont(context,FontUtils.CustomFont.ROBOTO_BOLD);

		menuItemTitleTextView = (TextView) findViewById(R.id.gateway_menu_item_title);
		menuItemTitleTextView.setTypeface(roboto_light);
		menuItemTitleTextView.setText(menuItemTitle);
		
		menuItemActionTextView = (TextView) findViewById(R.id.gateway_menu_item_action);
		menuItemActionTextView.setTypeface(roboto_bold);
		menuItemActionTextView.setText(menuItemAction);

		menuItemDashCounterTextView = (TextView) findViewById(R.id.gateway_menu_item_dash_counter_text);
		menuItemDashCounterTextView.setTypeface(roboto_bold);

		// The badge needs both the flag and a positive count. For example, with the flag true and
		// a count of 0 it stays GONE.
		if(menuItemDashCounterVisibility && menuItemDashCount > 0) {
			menuItemDashCounterTextView.setText(String.valueOf(menuItemDashCount));
			menuItemDashCounterTextView.setVisibility(View.VISIBLE);
		}else {
			menuItemDashCounterTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * A positive count shows the badge with white text, so 3 shows "3". Zero or a negative count
	 * makes it INVISIBLE, which still keeps its layout space, unlike the GONE used at
	 * construction.
	 */
	public void setItemCount(int count){
		
		menuItemDashCounterTextView = (TextView) findViewById(R.id.gateway_menu_item_dash_counter_text);
		
		if(count > 0) {
			menuItemDashCounterTextView.setVisibility(View.VISIBLE);
			menuItemDashCounterTextView.setText(String.valueOf(count));
			menuItemDashCounterTextView.setTextColor(Color.WHITE);
		}else {
			menuItemDashCounterTextView.setVisibility(View.INVISIBLE);			
		}
	}
}

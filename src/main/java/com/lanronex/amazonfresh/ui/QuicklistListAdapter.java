/*
 * Shows each saved search term as a row with a go button and a remove button. getView inflates a
 * quicklist_item row only when no recycled view is given, and keeps its three child views in a
 * ViewHolder stored as the view's tag. Go opens search results for the row's term, and remove
 * passes the term to the hosting QuicklistActivity, then refreshes the list.
 */
package com.lanronex.amazonfresh.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.activities.QuicklistActivity;
import com.lanronex.amazonfresh.activities.SearchResultsActivity;
import com.lanronex.freshclient.R;

import java.util.List;

public class QuicklistListAdapter extends ArrayAdapter<String> {
	 
	LayoutInflater inflater;
	AFBaseActivity activity;
	List<String> localList;
 
	public QuicklistListAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
		// The context must be an AFBaseActivity or this cast throws ClassCastException, and the
		// remove button also needs it to be a QuicklistActivity.
		activity = (AFBaseActivity) context;
		// Keeps the caller's list itself, so getCount and getItem read whatever that list holds
		// when called.
		localList = objects;
	}
 
	@Override
	public int getCount() {
		return localList.size();
	}
 
	@Override
	public String getItem(int position) {
		return localList.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when a term is removed.
		return position;
	}
	
	static class ViewHolder {
		ImageButton goButton;
		Button removeButton;
		TextView searchTerm;
	}
 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.quicklist_item, null);
			holder = new ViewHolder();
			holder.goButton = (ImageButton) convertView.findViewById(R.id.quicklist_go);
			holder.removeButton = (Button) convertView.findViewById(R.id.quicklist_remove);
			holder.searchTerm = (TextView) convertView.findViewById(R.id.quicklist_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Listeners are reset on every bind, replacing a recycled row's, so each button acts on
		// this call's position.
		holder.goButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = SearchResultsActivity.createIntent(activity, getItem(position));
				activity.startActivity(i);			
			}
		});
		
		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				((QuicklistActivity)activity).removeTerm(getItem(position));
				notifyDataSetChanged();
			}
		});
		
		holder.searchTerm.setText(getItem(position));
		convertView.invalidate();
 
		return convertView;
	}
 
}

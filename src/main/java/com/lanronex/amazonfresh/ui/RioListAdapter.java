package com.lanronex.amazonfresh.ui;

import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanronex.amazonfresh.activities.RioListActivity;
import com.lanronex.amazonfresh.activities.dialogs.RioEditDeleteDialog;
import com.lanronex.amazonfresh.util.FontUtils;
import com.lanronex.amazonfresh.util.RioMatchResultsCache;
import com.lanronex.freshclient.R;
import com.lanronex.freshclient.RioListBarcodeItem;
import com.lanronex.freshclient.RioListItem;
import com.lanronex.freshclient.RioListVoiceItem;

import java.util.List;

/**
 * Takes a list of RioListItems and turns them into list item views for display,
 * with an edit/delete dialog for each RioListItem.
 */
public class RioListAdapter extends ArrayAdapter<RioListItem> {
	/**
	 * Alpha ranges from 0 to 255. Fully opaque marks a playable voice icon, and 55 dims an icon
	 * while audio is playing.
	 */
	private static final int IMAGE_ENABLED = 255;
	private static final int IMAGE_DISABLED = 55;
	
	private final List<RioListItem> items;
	private final RioListActivity activity;
	private final RioMatchResultsCache matchResultsCache;
	/**
	 * Holds the single icon disabled for the audio now playing, or null when nothing plays. It is
	 * only changed inside the synchronized methods.
	 */
	private ImageView openPlayIcon;
	
	private RioEditDeleteDialog openListItemDialog;

	/**
	 * Constructs a RioListAdapter.
	 * @param ctx the context of the list items
	 * @param items the items to be displayed
	 * @param matchResultsCache used to prefetch search results
	 */
	public RioListAdapter(RioListActivity ctx, List<RioListItem> items,
			RioMatchResultsCache matchResultsCache) {
		super(ctx, 0, items);
		this.items = items;
		this.activity = ctx;
		this.matchResultsCache = matchResultsCache;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public RioListItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final View listItemView;

		if (convertView == null) {
			listItemView = LayoutInflater.from(getContext()).inflate(R.layout.rio_list_item,
					parent, false);
		} else {
			listItemView = convertView;
		}

		final RioListItem item = getItem(position);
		
		listItemView.setTag(item.getId());

		final TextView queryText = (TextView) listItemView.findViewById(R.id.query);
        queryText.setText(item.getDisplayText());
        int textColor;
        if (item.isResolved()) {
        	textColor = R.color.rio_list_item_title;
        } else {
        	textColor = R.color.rio_list_item_title_disabled;
        }
        // clear any strike-through flag left on a recycled view.
        queryText.setPaintFlags(queryText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        queryText.setTextColor(this.getContext().getResources().getColor(textColor));
        queryText.setText(queryText.getText());
        queryText.setTypeface(FontUtils.getFont(this.getContext(), FontUtils.CustomFont.ROBOTO_REGULAR));
		
		final ImageView listItemIcon = (ImageView) listItemView.findViewById(R.id.listItemIcon);
		// Clears any voice listener left on a recycled view before the row type is checked.
		listItemIcon.setOnClickListener(null);
		// Only a voice item's icon plays, so only it carries the word.
		listItemView.findViewById(R.id.listItemIconLabel).setVisibility(item instanceof RioListVoiceItem ? View.VISIBLE : View.GONE);
		if (item instanceof RioListVoiceItem) {
			listItemIcon.setBackgroundResource(R.drawable.voice);
			// A recycled icon may still be disabled from an earlier playback, so its alpha follows
			// its enabled state.
			if (listItemIcon.isEnabled()) {
				listItemIcon.getBackground().setAlpha(IMAGE_ENABLED);
			} else {
				listItemIcon.getBackground().setAlpha(IMAGE_DISABLED);
			}
			listItemIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (item instanceof RioListVoiceItem) {
						// While an edit/delete dialog is open, a tap on the icon only closes the
						// dialog and plays nothing.
						if (openListItemDialog != null) {
							clearOpenDialog((ListView) parent);
						} else {
							final MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer mp) {
									enablePlayIcon();
								}
							};
							// The completion listener re-enables this icon once playback ends.
							if (disablePlayIcon(listItemIcon)) {
								activity.setMediaPlayerOnCompletionListener(listener);
								activity.startAudio((RioListVoiceItem) item);
							}
						}
					}
					
				}
			});
			
		} else if (item instanceof RioListBarcodeItem) {
			listItemIcon.setBackgroundResource(R.drawable.barcode);
		} 
		
		final RioEditDeleteDialog dialog = this.activity.getListItemDialog(item, listItemView);
		// Close any currently open dialog.
		clearOpenDialog((ListView) parent);
		
		final ImageView expandButton = (ImageView) listItemView.findViewById(R.id.expandButton);
		expandButton.setOnClickListener(null);
		expandButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearOpenDialog((ListView) parent);
				activity.showRioListItemDialog(dialog, (ListView) parent);
				// Recorded after showing so the next expand tap or row bind can close it.
				openListItemDialog = dialog;
			}
		});
		
		// start prefetching the search results for this item
		matchResultsCache.prefetch(item);

		return listItemView;
	}

	/**
	 * Precondition: openPlayIcon is non-null, set earlier by disablePlayIcon. Clearing the
	 * completion listener stops a later playback from calling this again.
	 */
	private synchronized void enablePlayIcon() {
		openPlayIcon.setEnabled(true);
		openPlayIcon.getBackground().setAlpha(IMAGE_ENABLED);
		activity.setMediaPlayerOnCompletionListener(null);
		openPlayIcon = null;
	}
	
	/**
	 * Disable the play icon for a list item until the audio finishes playing.
	 */
	private synchronized boolean disablePlayIcon(ImageView listItemIcon) {
		// If an icon is already disabled, the user gets a toast, the current icon stays the one
		// recorded and false is returned.
		if (openPlayIcon != null) {
			activity.showToastOnUIThread(getContext().getString(R.string.rio_list_wait_for_audio), Toast.LENGTH_SHORT);
			return false;
		} else {
			openPlayIcon = listItemIcon;
			openPlayIcon.setEnabled(false);
			openPlayIcon.getBackground().setAlpha(IMAGE_DISABLED);
			return true;
		}
	}
	
	/**
	 * Clears the open dialog, guaranteeing that only one dialog appears at a time.
	 */
	private void clearOpenDialog(ListView list) {
		// openListItemDialog may be null here when no dialog is open.
		this.activity.clearRioListItemDialog(openListItemDialog, list);
		openListItemDialog = null;
	}
	
	/**
	 * Removes a RioListItem from the list of RioListItems contained within this adapter.
	 * @param item the RioListItem to be removed
	 * @return the RioListItem that was removed, or null if one was not found with a matching id
	 */
	public RioListItem removeRioItem(RioListItem item) {
		RioListItem removedItem = null;
		for (int x = 0; x < this.getCount(); x++) {
			// Items are matched by id, so a different instance with the same id is removed.
			if (this.getItem(x).getId().equals(item.getId())) {
				removedItem = this.getItem(x);
				// Stops after the first match because removing an item shifts the later indices.
				this.remove(this.getItem(x));
				break;
			}
		}
		return removedItem;
	}
	
	/**
	 * Reorders items based on their eventTime.
	 * @param item the item to move to its position in the list
	 */
	public void repositionItem(RioListItem item) {
		// first remove the item from the list		
		removeRioItem(item);
		// then insert the item at the appropriate position
		boolean inserted = false;
		// Order rule: items not done come before done items, and within each group a later
		// eventTime comes first. Example: given [A undone t=5, B undone t=3, C done t=9], an
		// undone item at t=4 goes in at index 1, ahead of B. An equal eventTime goes after the
		// existing item.
		for (int x = 0; x < this.getCount(); x++) {
			RioListItem currentItem = this.getItem(x);
			
			// check to see if this item should be inserted here
			if (currentItem.isDone() && !item.isDone()) {
				// item is not done, place it above done items
				this.insert(item, x);
				inserted = true;
				break;
			} else if (item.isDone() == currentItem.isDone() && item.getEventTime().after(currentItem.getEventTime())) {
				// this item is either done or not, depending on the state of the items currently here
				// we know that this item was updated more recently, so insert it ahead of those items
				this.insert(item, x);
				inserted = true;
				break;
			}
		}
		// reached the end of the list without inserting, add it at the end
		if (!inserted) {
			this.add(item);
		}
		
		this.notifyDataSetChanged();
	}
}

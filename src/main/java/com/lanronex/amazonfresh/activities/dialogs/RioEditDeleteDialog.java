package com.lanronex.amazonfresh.activities.dialogs;

import android.view.View;
import android.widget.ImageButton;

import com.lanronex.freshclient.R;
import com.lanronex.freshclient.RioListBarcodeItem;
import com.lanronex.freshclient.RioListItem;

/**
 * A panel inside an existing list row, not a separate window: showing it hides the row's expand
 * button, and clearing it shows that button again.
 */
public class RioEditDeleteDialog {

    public interface RioEditDeleteDialogListener {
        // Returns true if the dialog should be dismissed; false otherwise
        public boolean onDelete(RioListItem item);
        // Returns true if the dialog should be dismissed; false otherwise
        public boolean onEdit(RioListItem item);
    }

    private RioListItem item;
    private View listItemView;
    private RioEditDeleteDialogListener listener = null;

    private View expandButton;
    private View expandButtonLabel;
    private View dialog;

    public RioEditDeleteDialog(RioListItem item, View listItemView, RioEditDeleteDialogListener listener) {
        this.item = item;
        this.listItemView = listItemView;
        this.listener = listener;

        initialize();
    }

    private void initialize() {
        // Set the expand button for this item
        expandButton = listItemView.findViewById(R.id.expandButton);
        expandButtonLabel = listItemView.findViewById(R.id.expandButtonLabel);

        // Grab the views (cache them so we don't have to look them up every single time this is opened)
        dialog = listItemView.findViewById(R.id.list_item_edit_dialog);

        ImageButton editButton = (ImageButton) dialog.findViewById(R.id.editButtonDialog);
        ImageButton deleteButton = (ImageButton) dialog.findViewById(R.id.deleteButtonDialog);

        // The barcode check runs once, at construction. A later setItem does not change the edit
        // button's visibility or add or remove its click handler.
        if (!(item instanceof RioListBarcodeItem)) {
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is not null-checked, so a click with no listener set throws.
                    // The handler reads the item field at click time, so it uses whatever setItem
                    // last stored.
                    boolean dismissDialog = listener.onEdit(item);
                    if (dismissDialog) {
                        clearDialog();
                    }
                }
            });
        }
        else {
            // Hide the edit button if this item is a barcode
            editButton.setVisibility(View.GONE);
        }
        // The edit button's word shows with it.
        dialog.findViewById(R.id.editButtonLabel).setVisibility(editButton.getVisibility());

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean dismissDialog = listener.onDelete(item);
                if (dismissDialog) {
                    clearDialog();
                }
            }
        });

        // The dialog starts out hidden
        dialog.setVisibility(View.GONE);
    }

    /**
     * Only swaps the item the click handlers act on. The edit button stays as it was set up for
     * the first item.
     */
    public void setItem(RioListItem item) {
        this.item = item;
    }

    public void setDialogListener(RioEditDeleteDialogListener listener) {this.listener = listener;}

    // These can be called to clear and show the dialog
    public void clearDialog() {
        // Both methods always flip the panel and the expand button together, so exactly one of the
        // two is visible.
        dialog.setVisibility(View.GONE);
        expandButton.setVisibility(View.VISIBLE);
        expandButtonLabel.setVisibility(View.VISIBLE);
    }

    public void showDialog() {
        expandButton.setVisibility(View.GONE);
        expandButtonLabel.setVisibility(View.GONE);
        dialog.setVisibility(View.VISIBLE);
    }
}

package com.lanronex.amazonfresh.activities.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanronex.amazonfresh.AFApplication;
import com.lanronex.amazonfresh.AsyncRequest;
import com.lanronex.amazonfresh.activities.RioListActivity;
import com.lanronex.amazonfresh.util.FontUtils;
import com.lanronex.amazonfresh.util.RioMatchResultsCache;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.R;
import com.lanronex.freshclient.RioListItem;
import com.lanronex.freshclient.RioListItemTranscription;
import com.lanronex.freshclient.RioListVoiceItem;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Must be attached to a RioListActivity, because onAttach casts to it. setItem must be called
 * before the dialog is created, or getDisplayText fails on a null item.
 */
public class RioEditItemDialog extends DialogFragment {

    public interface RioEditDialogListener {
        // Returns true if the dialog should be dismissed; false otherwise
        public boolean onUpdateTranscription(RioListVoiceItem item, String newTranscription);
        // Returns true if the dialog should be dismissed; false otherwise
        public boolean onPlay(RioListItem item);
    }

    /**
     * Alpha on the 0–255 scale used by ImageView.setAlpha(int). 55 gives a faded, roughly 22%
     * opaque look while playback runs.
     */
    private static final int IMAGE_DISABLED = 55;
    private static final int IMAGE_ENABLED = 255;

    private RioListActivity activity;
    private RioListItem item;
    private RioEditDialogListener listener = null;

    @Inject RioMatchResultsCache matchResultsCache;

    public void setItem(RioListItem item) {
        this.item = item;
    }

    @Override
    public void onAttach(Activity act) {
        // Injection runs before anything else here, so matchResultsCache is set before any button
        // can use it.
        AFApplication.inject(this);

        // Save off a reference to the activity
        activity = (RioListActivity)act;

        super.onAttach(act);
    }

    public void setRioEditDialogListener(RioEditDialogListener listener) {this.listener = listener;}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.rio_edit_dialog, null);

        // Find the textbox view and set its text to the current text
        // of the item that is being edited.
        final EditText editText = (EditText) dialogView.findViewById(R.id.textBox);
        editText.setText(item.getDisplayText());
        // Puts the cursor after the existing text rather than at the start.
        editText.setSelection(editText.getText().length());

        // Get references to the views
        Button updateButton = (Button) dialogView.findViewById(R.id.updateButton);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
        final ImageButton playAudioButton = (ImageButton) dialogView.findViewById(R.id.playAudioIcon);

        // Create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Use Create so that we can set some custom stuff
        final AlertDialog dialog = builder.create();
        // Zero spacing lets the custom layout fill the window, and the transparent background
        // below leaves only the layout's own drawing.
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);

        // Give the dialog window a transparent background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Set up the play audio button
        playAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disable the button
                playAudioButton.setAlpha(IMAGE_DISABLED);
                // The button stays disabled until the completion listener fires, so a second tap
                // cannot start playback again. The listener removes itself, so it runs only once.
                playAudioButton.setEnabled(false);

                // Turn the button back on when the audio is done.
                activity.setMediaPlayerOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        playAudioButton.setAlpha(IMAGE_ENABLED);
                        playAudioButton.setEnabled(true);
                        activity.setMediaPlayerOnCompletionListener(null);
                    }
                });

                // Unlike the alternates list, this path does not null-check the listener.
                boolean dismissDialog = listener.onPlay(item);
                if (dismissDialog) {
                    RioEditItemDialog.this.dismiss();
                }
            }
        });

        // Set up the update button
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update runs through AsyncRequest. The edit text is read when the runnable
                // runs, not when the button is tapped. The dialog is dismissed right away without
                // waiting for the result.
                AsyncRequest.buildRequest(activity, activity.getHandler(), new FreshNetworkingRunnable() {

                    @Override
                    public void run() {
                        updateCustomQueryRioItem(item, editText.getText().toString());
                    }

                }).setWaitMessage("Updating Items").setTopLoadingBar().setSuccessAction(new Runnable() {
                    @Override
                    public void run() {
                        // Drops cached match results for this item after a successful update, so
                        // the refreshed list does not show matches for the old text.
                        matchResultsCache.remove(item);
                        activity.notifyListChanged();
                    }
                }).execute();

                activity.hideSoftKeyboard(v);
                RioEditItemDialog.this.dismiss();
            }
        });

        // Set up the cancel button
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideSoftKeyboard(v);
                RioEditItemDialog.this.dismiss();
            }
        });

        editText.requestFocus();

        // Set up the 'did you mean' text field and the list of alternate transcriptions
        final TextView didYouMean = (TextView) dialogView.findViewById(R.id.didYouMeanOption);
        didYouMean.setTypeface(FontUtils.getFont(activity, FontUtils.CustomFont.ROBOTO_REGULAR));
        final ListView alternateTrans = (ListView) dialogView.findViewById(R.id.alt_transcriptions_list);
        // Alternatives show only for a voice item that is resolved, not done, has no custom query,
        // and has at least one alternate transcription.
        if (!item.isDone() && item.isResolved() && item instanceof RioListVoiceItem && !item.hasCustomQuery()
                && !((RioListVoiceItem)item).getAlternateTranscriptions().isEmpty()) {

            // Set up the alternate transcriptions list
            alternateTrans.setVisibility(View.VISIBLE);
            final RioListVoiceItem voiceItem = (RioListVoiceItem)item;
            // 3 is only an initial capacity; the list grows if there are more alternates.
            final List<CharSequence> alternates = new ArrayList<>(3);
            for (RioListItemTranscription trans : ((RioListVoiceItem)item).getAlternateTranscriptions()) {
                // The bullet is an HTML entity. Html.fromHtml also parses the transcription text
                // itself as HTML.
                alternates.add(Html.fromHtml("&#8226; " + trans.getTranscription()));
            }

            // Set the list adapter for the alternates list
            alternateTrans.setAdapter(new ArrayAdapter<CharSequence>(activity, R.layout.alternate_transcription_item, alternates) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    // Check if an existing view is being reused, otherwise inflate the view
                    if (convertView == null) {
                        convertView = LayoutInflater.from(activity).inflate(R.layout.alternate_transcription_item, null);
                    }

                    // Set the content of list item:
                    TextView v = (TextView)convertView.findViewById(R.id.rio_alt_trans_text);
                    v.setText(alternates.get(position));
                    v.setTypeface(FontUtils.getFont(activity, FontUtils.CustomFont.ROBOTO_REGULAR));
                    return convertView;
                }
            });

            // Set the listener on the list that will pass out the clicked item's text
            alternateTrans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (listener != null) {
                        // The tapped position maps to the same index in
                        // getAlternateTranscriptions, because alternates was built from that list
                        // in order.
                        boolean dismissDialog = listener.onUpdateTranscription(voiceItem, voiceItem.getAlternateTranscriptions().get(position).getTranscription());
                        if (dismissDialog) {
                            RioEditItemDialog.this.dismiss();
                        }
                    }
                }
            });
        }
        else {
            // Disable the did you mean stuff
            didYouMean.setVisibility(View.GONE);
            alternateTrans.setVisibility(View.GONE);
        }

        // Return the created dialog
        return dialog;
    }
}

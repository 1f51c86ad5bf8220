/*
 * Builds the rows of the setup flow's Wi-Fi picker and turns a tap on Connect into the next setup
 * screen. getView reuses each row's child views through a ViewHolder kept in the view tag. It then
 * picks one of two layouts: when the list holds a single hidden network it shows instruction text
 * with SSID and password entry, otherwise a normal row with signal icon and security text. The
 * Connect button and the Enter/Next key of the password box both call connectToRio. That method
 * takes the typed SSID for hidden networks, logs facts about the input, and pushes a registration
 * fragment carrying the network id and token given to the constructor.
 */
package com.lanronex.amazonfresh.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanronex.amazonfresh.activities.RioSetupFragment;
import com.lanronex.amazonfresh.logging.DashSetupLogStep;
import com.lanronex.freshclient.R;
import com.lanronex.freshclient.RioRegistrationToken;

import java.util.List;

public class RioWifiListAdapter extends ArrayAdapter<RioNetworkInfo> {

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated; getView
     * stores it as the row's tag and reads it back when the row is recycled.
     */
    static class ViewHolder {
        TextView ssidText;
        ImageView wifiIcon;
        ImageView secureIcon;
        TextView securityText;
        EditText passwordBox;
        CheckBox passwordCheckBox;
        Button connectButton;
        View connectOptions;
        TextView hiddenNetworkSSIDLabel;
        TextView hiddenPasswordLabel;
        EditText hiddenNetworkSSID;
        TextView hiddenNetworkPostInstructions;
        TextView hiddenNetworkPreInstructions;
    }

    private final RioSetupFragment fragment;
    /**
     * Not used for display; connect passes it unchanged, together with token, to the registration
     * fragment.
     */
    private final int rioNetworkId;
    private final RioRegistrationToken token;
    /**
     * Receives the info and success messages written by connectToRio when the user connects.
     */
    private final DashSetupLogStep setupStepLog;

    public RioWifiListAdapter(DashSetupLogStep setupStepLog, RioSetupFragment fragment, List<RioNetworkInfo> objects, int rioNetworkId, RioRegistrationToken token) {
        // Resource id 0 is passed because getView inflates network_list_item itself and never
        // relies on ArrayAdapter's default view creation.
        super(fragment.getActivity(), 0, objects);
        this.setupStepLog = setupStepLog;
        this.fragment = fragment;
        this.rioNetworkId = rioNetworkId;
        this.token = token;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only a fresh row pays for inflation and lookups; a recycled row keeps its old visibility
        // and listeners until the code below overwrites them.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.network_list_item, null);
            holder = new ViewHolder();
            holder.ssidText = (TextView) convertView.findViewById(R.id.networkName);
            holder.wifiIcon = (ImageView) convertView.findViewById(R.id.wifiIcon);
            holder.secureIcon = (ImageView) convertView.findViewById(R.id.secureIcon);
            holder.securityText = (TextView) convertView.findViewById(R.id.networkSecurity);
            holder.passwordBox = (EditText) convertView.findViewById(R.id.passwordText);
            holder.passwordCheckBox = (CheckBox) convertView.findViewById(R.id.showPasswordCheckbox);
            holder.connectOptions = convertView.findViewById(R.id.connectOptions);
            holder.connectButton = (Button) convertView.findViewById(R.id.connectButton);
            holder.hiddenNetworkSSIDLabel = (TextView) convertView.findViewById(R.id.hiddenNetworkSSIDLabel);
            holder.hiddenPasswordLabel = (TextView) convertView.findViewById(R.id.hiddenPasswordLabel);
            holder.hiddenNetworkPostInstructions = (TextView) convertView.findViewById(R.id.hiddenNetworkPostInstructions);
            holder.hiddenNetworkPreInstructions = (TextView) convertView.findViewById(R.id.hiddenNetworkPreInstructions);
            holder.hiddenNetworkSSID = (EditText) convertView.findViewById(R.id.hiddenNetworkSSID);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RioNetworkInfo network = getItem(position);

        // Check if the only available network is hidden
        if (network.isHidden() && getCount() == 1) {
            // In this mode the single item is shown as a form rather than a network entry, but the
            // listeners attached below still bind to that same item.
            onlyHiddenNetworkView(holder);
        } else {
            getWifiNetworksView(holder, network);
        }

        // The listener is attached before setChecked(true) so that checking applies it: checked
        // clears the transformation, so the password is readable by default, and on a recycled row
        // the new listener replaces the old one before the state is set.
        holder.passwordCheckBox.setOnCheckedChangeListener(getPasswordCheckboxListener(holder.passwordBox));
        holder.passwordCheckBox.setChecked(true);
        // Both listeners capture this position's network and this row's fields, so a recycled row
        // never connects to the item it showed earlier.
        holder.passwordBox.setOnEditorActionListener(getPasswordTextEditActionListener(network, holder.hiddenNetworkSSID, holder.passwordBox));
        holder.connectButton.setOnClickListener(getConnectButtonListener(network, holder.hiddenNetworkSSID, holder.passwordBox));

        return convertView;
    }

    private void getWifiNetworksView(final ViewHolder holder, RioNetworkInfo network) {
        holder.ssidText.setText(network.getLabel());
        // A null security type is treated as an open network, which hides the password entry; the
        // hidden-network branch below turns the password box and checkbox back on regardless of
        // security.
        if (network.getSecurityType() != null) {
            holder.securityText.setText(
                    "Secured with " + network.getSecurityType());
            holder.securityText.setVisibility(View.VISIBLE);
            holder.secureIcon.setVisibility(View.VISIBLE);
            holder.passwordBox.setVisibility(View.VISIBLE);
            holder.passwordCheckBox.setVisibility(View.VISIBLE);
        } else {
            holder.secureIcon.setVisibility(View.INVISIBLE);
            holder.securityText.setVisibility(View.GONE);
            holder.passwordBox.setVisibility(View.GONE);
            holder.passwordCheckBox.setVisibility(View.GONE);
        }
        if (network.isHidden()) {
            holder.wifiIcon.setVisibility(View.INVISIBLE);
            holder.passwordBox.setVisibility(View.VISIBLE);
            holder.passwordCheckBox.setVisibility(View.VISIBLE);
            holder.hiddenNetworkSSID.setVisibility(View.VISIBLE);
            holder.hiddenNetworkSSIDLabel.setVisibility(View.VISIBLE);
            holder.hiddenPasswordLabel.setVisibility(View.VISIBLE);
        } else {
            // Only visible networks get a signal icon; a hidden network's icon slot stays
            // INVISIBLE so the row keeps its layout width.
            holder.wifiIcon.setImageResource(getWifiIconResource(network));
            holder.wifiIcon.setVisibility(View.VISIBLE);
            holder.hiddenNetworkSSID.setVisibility(View.GONE);
            holder.hiddenNetworkSSIDLabel.setVisibility(View.GONE);
            holder.hiddenPasswordLabel.setVisibility(View.GONE);
        }
        // connectOptions is made visible only by onlyHiddenNetworkView, so normal rows always
        // collapse it, including rows recycled from that layout.
        holder.connectOptions.setVisibility(View.GONE);
    }

    private View.OnClickListener getConnectButtonListener(final RioNetworkInfo network, final TextView hiddenNetworkSSID, final EditText passwordText) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectToRio(network, hiddenNetworkSSID, passwordText);
            }
        };
    }

    private TextView.OnEditorActionListener getPasswordTextEditActionListener(final RioNetworkInfo network, final TextView hiddenNetworkSSID, final EditText passwordText) {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId,
                                          KeyEvent event) {
                // Fires on a hardware Enter key event or the IME Next action; returning false
                // leaves the editor's own handling of the action in place.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    connectToRio(network, hiddenNetworkSSID, passwordText);
                }
                return false;
            }
        };
    }

    private CompoundButton.OnCheckedChangeListener getPasswordCheckboxListener(final EditText passwordText) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // Checked shows plain text by removing the transformation, unchecked masks each
                // character; the selection is then moved to the end so the cursor stays after the
                // last typed character.
                passwordText.setTransformationMethod(isChecked ? null : PasswordTransformationMethod.getInstance());
                passwordText.setSelection(passwordText.getText().length());
            }
        };
    }

    private void onlyHiddenNetworkView(ViewHolder holder) {
        holder.ssidText.setVisibility(View.GONE);
        holder.wifiIcon.setVisibility(View.GONE);
        holder.secureIcon.setVisibility(View.GONE);
        holder.securityText.setVisibility(View.GONE);

        // Hides the normal row header, then turns the tail of posttext into a link, which requires
        // posttext to be longer than postTextLink or the start index goes negative.
        String posttext = getContext().getResources().getString(R.string.rio_setup_hidden_network_posttext);
        String postTextLink = getContext().getResources().getString(R.string.rio_setup_hidden_network_posttext_link);

        SpannableString spanString = new SpannableString(posttext);
        // The span covers postTextLink.length() characters ending just before posttext's final
        // character: with a 40-character posttext and a 10-character link, start is 40-1-10 = 29
        // and the exclusive end is 39, so indices 29 to 38 are linked and index 39 is not.
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping the link runs the host activity's back handling rather than any Wi-Fi
                // action.
                fragment.getActivity().onBackPressed();
            }
        }, posttext.length() - 1 - postTextLink.length(), posttext.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Same range as the clickable span, so the colored text is exactly the tappable text.
        spanString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.fresh_green)),
                posttext.length() - 1 - postTextLink.length(), posttext.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.connectOptions.setVisibility(View.VISIBLE);
        holder.hiddenNetworkPreInstructions.setVisibility(View.VISIBLE);
        holder.hiddenNetworkPostInstructions.setVisibility(View.VISIBLE);
        holder.hiddenNetworkSSID.setVisibility(View.VISIBLE);
        holder.hiddenNetworkSSIDLabel.setVisibility(View.VISIBLE);
        holder.hiddenPasswordLabel.setVisibility(View.VISIBLE);
        holder.passwordBox.setVisibility(View.VISIBLE);
        holder.passwordCheckBox.setVisibility(View.VISIBLE);
        holder.hiddenNetworkSSIDLabel.setTypeface(null, Typeface.BOLD);
        holder.hiddenPasswordLabel.setTypeface(null, Typeface.BOLD);
        holder.hiddenNetworkPostInstructions.setText(spanString);
        // Without LinkMovementMethod the ClickableSpan would be drawn but never receive taps.
        holder.hiddenNetworkPostInstructions.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void connectToRio(final RioNetworkInfo network, final TextView hiddenNetworkSSID, final EditText passwordText) {
        // For hidden networks the typed SSID is written into the shared RioNetworkInfo item before
        // anything reads getSsid, so the logs and the registration fragment both see the typed
        // name.
        setupStepLog.info("Customer tapped connect button");
        hideKeyboard(passwordText);
        if (network.isHidden()) {
            network.setSsid(hiddenNetworkSSID.getText().toString());
        }
        String password = passwordText.getText().toString();
        // Only the fact that the input has special characters is logged, not the text itself; the
        // pattern matches any character outside A-Z, a-z and 0-9, so "my pass" counts because of
        // the space while "abc123" does not.
        if (!TextUtils.isEmpty(password)) {
            setupStepLog.info("Customer entered password");
            // Logging info about Special Char in Password
            if (password.matches(".*[^A-Za-z0-9].*")) {
                setupStepLog.info("Network password has special characters");
            }
        }

        // Logging info about Special Char in SSID
        if (network.getSsid().matches(".*[^A-Za-z0-9].*")) {
            setupStepLog.info("Network SSID has special characters");
        }

        // An empty password is still passed on, which is how open networks proceed past this step.
        setupStepLog.success("Network SSID and password received (customer " + (network.isHidden() ? "typed" : "selected") + " SSID)");
        connect(network, password);
    }

    /**
     * Maps signal strength to one of four icons by comparing against thresholds from weakest up:
     * -90 and -80 both give wifi_1, -70 gives wifi_2, -60 gives wifi_3, and -50 gives the full
     * icon.
     */
    protected int getWifiIconResource(RioNetworkInfo network) {
        int strength = network.getStrength();
        int resource;
        if (strength <= -85) {
            resource = R.drawable.ic_action_network_wifi_1;
        } else if (strength <= -75) {
            resource = R.drawable.ic_action_network_wifi_1;
        } else if (strength <= -65) {
            resource = R.drawable.ic_action_network_wifi_2;
        } else if (strength <= -55) {
            resource = R.drawable.ic_action_network_wifi_3;
        } else {
            resource = R.drawable.ic_action_network_wifi;
        }
        return resource;
    }

    private void connect(final RioNetworkInfo network, String password) {
        // proceed to the next setup step
        fragment.pushFragment(RioSetupRegistrationFragment.create(rioNetworkId, network.getSsid(), password, token), false);
    }

    private void hideKeyboard(EditText passwordText) {
        // HIDE_NOT_ALWAYS hides the soft keyboard unless it was shown with SHOW_FORCED; the window
        // token comes from the password field, which is in the current window.
        InputMethodManager inputManager = (InputMethodManager) fragment.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(passwordText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}

/*
 * Reminds the user to set up a Dash device, using title, message and button texts supplied by the
 * caller. The positive button opens RioWifiSetupActivity, flagged as coming from this dialog. The
 * negative button writes a one-entry dismissal log and closes the dialog. The injected logger is
 * available as soon as either constructor returns.
 */
package com.lanronex.amazonfresh.activities.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lanronex.amazonfresh.AFApplication;
import com.lanronex.amazonfresh.activities.RioWifiSetupActivity;
import com.lanronex.amazonfresh.logging.DashSetupLogSession;
import com.lanronex.amazonfresh.logging.DashSetupLogType;
import com.lanronex.amazonfresh.logging.DashSetupLogger;
import com.lanronex.amazonfresh.logging.DashSetupStepTag;

import javax.inject.Inject;

public class RioRegistrationReminderDialog extends DialogFragment {
    @Inject DashSetupLogger dashSetupLogger;

    /**
     * The no-argument constructor is the one a recreating system calls. It injects the logger but
     * sets no arguments, so those must already be restored.
     */
    public RioRegistrationReminderDialog() {
        AFApplication.inject(this);
    }

    public RioRegistrationReminderDialog(final String title, final String message, final String positiveButtonText,
            final String negativeButtonText) {
        // Chains to the no-argument constructor so the logger is injected on this path as well.
        this();
        // Kept in the arguments, so a dialog the system recreates shows the same texts.
        final Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("message", message);
        arguments.putString("positiveButtonText", positiveButtonText);
        arguments.putString("negativeButtonText", negativeButtonText);
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // onCreateDialog expects the four keys set by the four-argument constructor. A missing key
        // gives a null title, message or button label.
        final Bundle arguments = getArguments();
        return new AlertDialog.Builder(getActivity()).setTitle(arguments.getString("title")).setMessage(arguments.getString("message"))
                .setPositiveButton(arguments.getString("positiveButtonText"), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // User accepted: open the Wi-Fi setup screen
                        final Intent intent = new Intent(getActivity(), RioWifiSetupActivity.class);
                        // Marks the launch as coming from this dialog, while the notification path
                        // uses RIO_NOTIFICATION_TAPPED.
                        intent.putExtra("RIO_DIALOG_TAPPED", true);
                        getActivity().startActivity(intent);
                    }
                }).setNegativeButton(arguments.getString("negativeButtonText"), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // User cancelled the dialog, log the dismissal
                        final DashSetupLogSession tempSession = new DashSetupLogSession(dashSetupLogger.newSession());
                        tempSession.write(DashSetupLogType.DISMISS_DIALOG, DashSetupStepTag.WELCOME, "");
                        tempSession.end(dashSetupLogger);

                        // Cancelling after logging closes the dialog the same way a back press
                        // would.
                        dialog.cancel();
                    }
                }).create();
    }
}

/*
 * Shows the first screen of the Dash setup flow and decides whether the customer may go on to the
 * mode screen. The start button asks RioWifiSetupHelper whether the phone is problematic; if so, a
 * dialog offers to open Wi-Fi settings, and the userSentToSettings flag carries that choice across
 * to onResume. On return, onResume moves to the mode screen only once poor network avoidance is
 * off; otherwise it shows the warning again, so the loop repeats until the setting is changed or
 * the customer cancels. The other methods restyle the shared title, separator and text block
 * views.
 */
package com.lanronex.amazonfresh.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanronex.amazonfresh.activities.RioSetupFragment;
import com.lanronex.amazonfresh.activities.ShowWifiSettingsActivity;
import com.lanronex.amazonfresh.logging.DashSetupLogStep;
import com.lanronex.amazonfresh.logging.DashSetupStepTag;
import com.lanronex.amazonfresh.ui.TextImageTextView;
import com.lanronex.amazonfresh.util.FontUtils;
import com.lanronex.amazonfresh.util.RioWifiSetupHelper;
import com.lanronex.freshclient.R;

public class RioSetupWelcomeFragment extends RioSetupFragment {

  private DashSetupLogStep setupStepLog;
  /**
   * Set only by the dialog's settings button and cleared on the next onResume, so the settings
   * check runs once per trip to settings and not on every resume.
   */
  private boolean userSentToSettings = false;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setTitle(getResources().getString(R.string.rio_wifi_setup_title_setup), getTextSize(R.dimen.rio_wifi_setup_title));
    setTitleSeparator();
    setTextBlock();
    // The step opens with the device make, model and Android release; later outcomes on this
    // screen are recorded on the same step.
    setupStepLog = new DashSetupLogStep(getLogSession(), DashSetupStepTag.WELCOME, "Dash setup flow started on a " + Build.MANUFACTURER + " " + Build.MODEL + " running Android " + Build.VERSION.RELEASE);
    showBottomButton(getResources().getString(R.string.rio_wifi_setup_button_start_setup), new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The log step is passed in, so the helper's check can record onto this screen's step.
        if (RioWifiSetupHelper.isProblematicPhone(getActivity(), setupStepLog)) {
          showAutoNetworkSwitchWarning();
        }
        else {
          // Success is logged only on this direct path; the path through settings pushes the mode
          // fragment from onResume without logging.
          setupStepLog.success("Customer continued");
          pushFragment(new RioSetupModeFragment(), true);
        }
      }
    });

    // Page setup
    setStepCount(0);
  }

  @Override
  public void onResume() {
    super.onResume();
    setStepCount(0);

    if (userSentToSettings) {
      userSentToSettings = false;
      // After a trip to settings only the poor network avoidance setting is checked; if it is
      // still on, the same warning appears again.
      if (!RioWifiSetupHelper.isPoorNetworkAvoidanceEnabled(getActivity())) {
        pushFragment(new RioSetupModeFragment(), true);
      }
      else {
        showAutoNetworkSwitchWarning();
      }
    }
  }

  private void showAutoNetworkSwitchWarning() {
    setupStepLog.info("Showing auto network switch warning");
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(getResources().getString(R.string.rio_setup_auto_network_switch_warning));
    builder.setNegativeButton(getResources().getString(R.string.rio_setup_go_to_settings), new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The flag is set before the settings activity starts, so onResume, which runs when the
        // customer comes back, knows to recheck the setting.
        userSentToSettings = true;
        startActivity(new Intent(getActivity(), ShowWifiSettingsActivity.class));
      }
    });
    // Cancel sets no flag and leaves the customer on this screen, so the start button must be
    // pressed again.
    builder.setPositiveButton(getResources().getString(R.string.rio_setup_cancel), new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Do nothing
      }
    });
    builder.show();
  }

  @Override
  public void setTitle(String titleText, float textSize) {
    super.setTitle(titleText, textSize);

    // Centered on screen
    TextImageTextView title = getTitleView();
    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) title.getLayoutParams();
    rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
    title.setLayoutParams(rl);
  }

  public void setTitleSeparator() {
    View separator = getTitleSeparator();
    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) separator.getLayoutParams();
    // Passing 0 removes the ALIGN_PARENT_LEFT rule, which would otherwise hold the separator to
    // the left instead of centering it.
    rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
    rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
    separator.setLayoutParams(rl);
  }

  public void setTextBlock() {
    TextImageTextView textBlock = getTextBlock();

    textBlock.getPreImageTextView().setText(Html.fromHtml(getResources().getString(R.string.rio_setup_welcome)));
    Typeface font = FontUtils.getFont(getActivity(), FontUtils.CustomFont.ROBOTO_REGULAR);
    textBlock.getPreImageTextView().setTypeface(font);
    textBlock.getPreImageTextView().setTextSize(getTextSize(R.dimen.rio_wifi_setup_textblock));

    textBlock.getImageView().setBackgroundResource(R.drawable.single_line_lights_screen);
    LinearLayout.LayoutParams textImageLayoutParams = (LinearLayout.LayoutParams) textBlock.getImageView().getLayoutParams();
    // These margins are raw pixels, 70 above and 70 below the image, not density-independent
    // units.
    textImageLayoutParams.setMargins(0, 70, 0, 70);
    textBlock.getImageView().setLayoutParams(textImageLayoutParams);

    textBlock.getPostImageTextView().setText(Html.fromHtml(getResources().getString(R.string.rio_setup_welcome_agreement)));
    // LinkMovementMethod makes the links in the agreement HTML respond to taps.
    textBlock.getPostImageTextView().setMovementMethod(LinkMovementMethod.getInstance());
    textBlock.getPostImageTextView().setTypeface(font);
    textBlock.getPostImageTextView().setTextSize(getTextSize(R.dimen.rio_wifi_setup_textblock_small));

    textBlock.setOrientation(LinearLayout.VERTICAL);
    textBlock.setVisibility(View.VISIBLE);
    textBlock.setGravity(Gravity.LEFT);
  }

  @Override
  protected boolean onBackPressed() {
    // Returns true where the registration and success screens return false; the base class acts on
    // the value.
    return true;
  }

  @Override
  public void onStart() {
    super.onStart();
    setStepCount(0);
  }
}

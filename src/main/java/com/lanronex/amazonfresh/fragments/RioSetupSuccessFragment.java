/*
 * Shows the last screen of the Dash Wi-Fi setup flow: a title with a check icon, a neutral
 * congratulations message and a button that opens the introduction activity. Building the screen
 * also ends the setup's diagnostics log session through the hosting RioWifiSetupActivity, and
 * pressing back starts the gateway menu activity.
 */
package com.lanronex.amazonfresh.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.lanronex.amazonfresh.activities.GatewayMenuActivity;
import com.lanronex.amazonfresh.activities.RioIntroductionActivity;
import com.lanronex.amazonfresh.activities.RioSetupFragment;
import com.lanronex.amazonfresh.activities.RioWifiSetupActivity;
import com.lanronex.amazonfresh.ui.TextImageTextView;
import com.lanronex.amazonfresh.util.FontUtils;
import com.lanronex.freshclient.R;

public class RioSetupSuccessFragment extends RioSetupFragment {

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // This call resolves to the override at the end of this class, which adds the check icon and
    // sets the font, size and gravity of the title.
    setTitle(getResources().getString(R.string.rio_setup_success_title));
    // Step 3 matches the count the registration screen sets; onStart and onResume set it again
    // each time the fragment comes back on screen.
    setStepCount(3);

    // Congrats message
    clearStatusMessages();
    // Messages left by earlier screens are cleared first, so this congratulations message is the
    // only one shown.
    StatusMessageHandle message = newStatusMessage();
    message.setNeutral(getResources().getString(R.string.rio_setup_success_message));

    // Button leading to the introduction
    showBottomButton(getResources().getString(R.string.rio_wifi_setup_button_introduction), new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent startIntent = new Intent(getActivity(), RioIntroductionActivity.class);
        startActivity(startIntent);
      }
    });

    // End diagnostics logging for this setup
    ((RioWifiSetupActivity) getActivity()).endLogSession();
  }

  @Override
  public void onStart() {
    super.onStart();
    setStepCount(3);
  }

  @Override
  public void onResume() {
    super.onResume();
    setStepCount(3);
  }

  @Override
  protected boolean onBackPressed() {

    // Go to the menu
    Intent intent = new Intent(getActivity(), GatewayMenuActivity.class);
    // The menu activity is started before returning false; what the returned value does is up to
    // the base class.
    startActivity(intent);
    return false;
  }

  @Override
  public void setTitle(String titleText) {
    TextImageTextView title = getTitleView();

    // Show the check icon before the title text
    title.setVisibility(false, true, true);
    title.setImageDrawable(R.drawable.check);
    title.getPostImageTextView().setText(titleText);
    // The font and the small title dimension go on the text view after the image, since that view
    // holds the title text here.
    Typeface titleFont = FontUtils.getFont(getActivity(), FontUtils.CustomFont.ROBOTO_LIGHT);
    title.getPostImageTextView().setTypeface(titleFont);
    title.getPostImageTextView().setTextSize(getTextSize(R.dimen.rio_wifi_setup_title_small));
    title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
  }
}

/*
 * A setup screen chooses a backend host, weblab string, membership override and per-launch test
 * flags before the rest of the app starts. onCreate injects dependencies and builds one checkbox
 * row per MobilelabLaunchId, keeping the rows in a map. The test button reads every input and
 * applies the flags. It pushes the settings into the base activity and a new application-wide
 * FreshClientProxy, then opens GatewayMenuActivity and closes this screen. The set methods only
 * fill the hostname field with a preset URL.
 */
package com.lanronex.amazonfresh.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanronex.amazonfresh.AFApplication;
import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.AppConfig;
import com.lanronex.amazonfresh.util.MobilelabLaunchId;
import com.lanronex.amazonfresh.util.UserLaunchFlag;
import com.lanronex.freshclient.FreshClientProxy;
import com.lanronex.freshclient.R;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public final class TestConfigActivity extends AFBaseActivity {

  private static final String DEVO = "http://devo.grocer.example/";
  private static final String PROD = "https://grocer.example/";
  private static final String GAMMA1 = "https://gamma1.grocer.example/";
  private static final String GAMMA2 = "https://gamma2.grocer.example/";
  private static final String GAMMA3 = "https://gamma3.grocer.example/";
  
  @Inject
  AppConfig appConfig;
  private Map<MobilelabLaunchId, CheckBox> mobileLabCheckBoxes;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection fills appConfig, which the click handler later passes to the proxy; without it the
    // proxy would receive null.
    AFApplication.inject(this);
    setContentView(R.layout.test_config);
    
    Button testButton = (Button) findViewById(R.id.testButton);
    final EditText weblabText = (EditText) findViewById(R.id.weblabText);
    final EditText hostnameText = (EditText) findViewById(R.id.hostnameText);
    final Spinner membershipSpinner = (Spinner) findViewById(R.id.membershipSpinner);
    
    testButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String url = hostnameText.getText().toString();
        if (!url.endsWith("/")) {
          url += "/";
        }
        
        // The upper-cased spinner text must exactly match a MembershipOverride constant name,
        // otherwise valueOf below throws IllegalArgumentException.
        final String membership = membershipSpinner.getSelectedItem().toString().toUpperCase();
        final String key = getResources().getString(R.string.applicationId);
        final String weblabs = weblabText.getText().toString();
        
        // Apply the mobile lab overrides chosen in the checkboxes
        for(Map.Entry<MobilelabLaunchId, CheckBox> entry : mobileLabCheckBoxes.entrySet()) {
          // The map is filled later in onCreate, which finishes before any click can arrive. Every
          // launch id gets a value, so unchecked boxes explicitly set false.
          UserLaunchFlag.setWeblabForTest(entry.getKey(), entry.getValue().isChecked());
        }
        
        // Start the test
        getAmazonFreshBase().setApiUrl(url);
        getAmazonFreshBase().setWeblabs(weblabs);
        getAmazonFreshBase().setMembership(FreshClientProxy.MembershipOverride.valueOf(membership));
        FreshClientProxy proxy = new FreshClientProxy(getApplication(), key, 
            appConfig, url, weblabs, FreshClientProxy.MembershipOverride.valueOf(membership));
        // The proxy is built from the same url, weblabs and membership just given to the base
        // activity, so both hold the same settings.
        AFApplication.setProxy(proxy);
        final Intent gatewayIntent = new Intent(TestConfigActivity.this, GatewayMenuActivity.class);
        // Any extras this screen was launched with are passed on, so the gateway sees the same
        // launch data.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
          gatewayIntent.putExtras(extras);
        }
        startActivity(gatewayIntent);
        // Finishing removes this screen, so Back from the gateway does not return here.
        finish();
      }
    });
    
    requiresLogin = false;
    
    mobileLabCheckBoxes = new HashMap<MobilelabLaunchId, CheckBox>();
    LinearLayout mobileLabLinearLayout = (LinearLayout) findViewById(R.id.test_mobilelabs);
    // Each enum constant gets one labelled checkbox, unchecked at first, stored under that
    // constant in the map.
    for(MobilelabLaunchId launchId : MobilelabLaunchId.values()) {
      LinearLayout launchIdLayout = new LinearLayout(this);
      launchIdLayout.setOrientation(LinearLayout.HORIZONTAL);
      TextView tv = new TextView(this);
      tv.setText(launchId.toString());
      launchIdLayout.addView(tv);
      CheckBox cb = new CheckBox(this);
      launchIdLayout.addView(cb);
      mobileLabLinearLayout.addView(launchIdLayout);
      mobileLabCheckBoxes.put(launchId, cb);
    }
  }
  
  /**
   * Each preset only changes the hostname text; nothing is applied until the test button is
   * pressed.
   */
  public void setProd(View v) {
    ((EditText) findViewById(R.id.hostnameText)).setText(PROD);
  }
  public void setDevo(View v) {
    ((EditText) findViewById(R.id.hostnameText)).setText(DEVO);
  }
  public void setGamma1(View v) {
    ((EditText) findViewById(R.id.hostnameText)).setText(GAMMA1);
  }
  public void setGamma2(View v) {
    ((EditText) findViewById(R.id.hostnameText)).setText(GAMMA2);
  }
  public void setGamma3(View v) {
    ((EditText) findViewById(R.id.hostnameText)).setText(GAMMA3);
  }
}

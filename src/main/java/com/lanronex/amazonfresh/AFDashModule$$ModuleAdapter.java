/*
 * Dagger 1 adapter for AFDashModule: it registers members-injection keys for four activity and
 * dialog classes, and creates the module with its no-argument constructor when the graph needs
 * one.
 */
package com.lanronex.amazonfresh;

import dagger.internal.ModuleAdapter;

public final class AFDashModule$$ModuleAdapter extends ModuleAdapter<AFDashModule> {
  private static final String[] INJECTS = { "members/com.lanronex.amazonfresh.activities.RioMatchResultsActivity", "members/com.lanronex.amazonfresh.activities.dialogs.RioEditItemDialog", "members/com.lanronex.amazonfresh.activities.RioWifiSetupActivity", "members/com.lanronex.amazonfresh.activities.dialogs.RioRegistrationReminderDialog" };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] {  };

  public AFDashModule$$ModuleAdapter() {
    // Arguments after the module class are injects, static injections, overrides=false, includes,
    // complete=false and library=false, matching the module's annotation.
    super(com.lanronex.amazonfresh.AFDashModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, false);
  }

  @Override public AFDashModule newModule() {
    return new AFDashModule();
  }
}

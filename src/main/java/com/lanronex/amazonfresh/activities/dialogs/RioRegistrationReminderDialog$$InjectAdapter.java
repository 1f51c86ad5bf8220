/*
 * Dagger member-injection binding for RioRegistrationReminderDialog. When linked, it looks up the
 * DashSetupLogger binding and reports it as a dependency. On injectMembers it writes the looked-up
 * instance into the dialog's package-visible field. attach must run before injectMembers, or the
 * binding field is still null.
 */
package com.lanronex.amazonfresh.activities.dialogs;

import com.lanronex.amazonfresh.logging.DashSetupLogger;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class RioRegistrationReminderDialog$$InjectAdapter extends Binding<RioRegistrationReminderDialog>
    implements MembersInjector<RioRegistrationReminderDialog> {
  private Binding<DashSetupLogger> dashSetupLogger;

  public RioRegistrationReminderDialog$$InjectAdapter() {
    // No provider key, since this adapter only injects members of an existing object and never
    // constructs one.
    super(null, "members/com.lanronex.amazonfresh.activities.dialogs.RioRegistrationReminderDialog", false, RioRegistrationReminderDialog.class);
  }

  @Override
  public void attach(Linker linker) {
    // Resolves the logger by its class-name key and records the dialog class as the requester.
    dashSetupLogger = (Binding<DashSetupLogger>) linker.requestBinding("com.lanronex.amazonfresh.logging.DashSetupLogger", RioRegistrationReminderDialog.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as a members dependency because it is set on a field, not passed to a constructor.
    injectMembersBindings.add(dashSetupLogger);
  }

  @Override
  public void injectMembers(RioRegistrationReminderDialog object) {
    // Each call takes a fresh get() from the logger binding.
    object.dashSetupLogger = dashSetupLogger.get();
  }

}

/*
 * Builds RioEditItemDialog instances for Dagger and fills their cache field. attach looks up the
 * RioMatchResultsCache binding, and getDependencies reports it. get creates a dialog and then
 * calls injectMembers, which sets matchResultsCache. attach must run before get or injectMembers,
 * because the binding field stays null until then.
 */
package com.lanronex.amazonfresh.activities.dialogs;

import com.lanronex.amazonfresh.util.RioMatchResultsCache;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class RioEditItemDialog$$InjectAdapter extends Binding<RioEditItemDialog>
    implements Provider<RioEditItemDialog>, MembersInjector<RioEditItemDialog> {
  private Binding<RioMatchResultsCache> matchResultsCache;

  public RioEditItemDialog$$InjectAdapter() {
    // The false flag marks this binding as not a singleton, so each get call builds a new dialog.
    super("com.lanronex.amazonfresh.activities.dialogs.RioEditItemDialog", "members/com.lanronex.amazonfresh.activities.dialogs.RioEditItemDialog", false, RioEditItemDialog.class);
  }

  @Override
  public void attach(Linker linker) {
    matchResultsCache = (Binding<RioMatchResultsCache>) linker.requestBinding("com.lanronex.amazonfresh.util.RioMatchResultsCache", RioEditItemDialog.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The dependency goes only into the members set because the dialog's constructor takes no
    // arguments.
    injectMembersBindings.add(matchResultsCache);
  }

  @Override
  public RioEditItemDialog get() {
    RioEditItemDialog result = new RioEditItemDialog();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RioEditItemDialog object) {
    object.matchResultsCache = matchResultsCache.get();
  }

}

/*
 * A Dagger binding that builds DashSetupLogger. attach looks up the application-qualified Context
 * binding and the ClientLogger members binding. get constructs the logger with that context, then
 * runs member injection through the superclass binding. The constructor marks the binding as a
 * singleton and names both its provider key and its members key.
 */
package com.lanronex.amazonfresh.logging;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DashSetupLogger$$InjectAdapter extends Binding<DashSetupLogger> implements Provider<DashSetupLogger>,
        MembersInjector<DashSetupLogger> {
  private Binding<Context> context;
  private Binding<ClientLogger> supertype;

  public DashSetupLogger$$InjectAdapter() {
    super("com.lanronex.amazonfresh.logging.DashSetupLogger", "members/com.lanronex.amazonfresh.logging.DashSetupLogger", true, DashSetupLogger.class);
  }

  /**
   * Requests the bindings this adapter depends on from the linker.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("@com.lanronex.amazonfresh.util.ForApplication()/android.content.Context", DashSetupLogger.class, getClass().getClassLoader());
    // This is a members-only key, so it covers field injection declared on ClientLogger rather
    // than construction.
    supertype = (Binding<ClientLogger>) linker.requestBinding("members/com.lanronex.amazonfresh.logging.ClientLogger", DashSetupLogger.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    injectMembersBindings.add(supertype);
  }

  /**
   * attach must run first; otherwise the context binding is still null.
   */
  @Override
  public DashSetupLogger get() {
    DashSetupLogger result = new DashSetupLogger(context.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DashSetupLogger object) {
    supertype.injectMembers(object);
  }

}

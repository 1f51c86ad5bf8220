/*
 * Supplies DeprecationActivity instances and fills their deviceConfig and appConfig fields through
 * Dagger's binding model. attach must run before get or injectMembers, because it resolves the two
 * dependency bindings that those methods read. getDependencies reports both bindings so the graph
 * can check them. get creates the activity with its no-argument constructor and then hands it to
 * injectMembers, so both paths set the fields the same way.
 */
package com.lanronex.amazonfresh.activities;

import com.lanronex.amazonfresh.AppConfig;
import com.lanronex.amazonfresh.DeviceConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that performs member injection of annotated fields from this class.
 */
public final class DeprecationActivity$$InjectAdapter extends Binding<DeprecationActivity> implements Provider<DeprecationActivity>,
    MembersInjector<DeprecationActivity> {

  /**
   * Stays null until attach runs, and injectMembers dereferences it without a check, as it does
   * appConfig below.
   */
  private Binding<DeviceConfig> deviceConfig;

  private Binding<AppConfig> appConfig;

  /**
   * Creates a new binding to inject {@code com.lanronex.amazonfresh.activities.DeprecationActivity}.
   */
  public DeprecationActivity$$InjectAdapter() {
    // Registers under both the provide key and the members key; false marks the binding as not a
    // singleton, so every get builds a new activity.
    super("com.lanronex.amazonfresh.activities.DeprecationActivity", "members/com.lanronex.amazonfresh.activities.DeprecationActivity", false, DeprecationActivity.class);
  }

  /**
   * Links dependencies and binds them to fields within this adapter.
   *
   * @param linker source of dependencies to inject into this binding.
   */
  @Override
  public void attach(Linker linker) {
    // Each dependency is looked up by its key string, with the activity class passed as the
    // requester so that a linking failure names it.
    deviceConfig = (Binding<DeviceConfig>) linker.requestBinding("com.lanronex.amazonfresh.DeviceConfig", DeprecationActivity.class, getClass().getClassLoader());
    appConfig = (Binding<AppConfig>) linker.requestBinding("com.lanronex.amazonfresh.AppConfig", DeprecationActivity.class, getClass().getClassLoader());
  }

  /**
   * Adds this binding's dependencies to {@code injectMembersBindings}.
   *
   * @param getBindings the complete set of get bindings.
   * @param injectMembersBindings the complete set of injected members classes.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go into the members set because they feed field injection rather than
    // constructor arguments, and getBindings is left unchanged.
    injectMembersBindings.add(deviceConfig);
    injectMembersBindings.add(appConfig);
  }

  /**
   * Returns a fully-injected instance of {@code com.lanronex.amazonfresh.activities.DeprecationActivity}.
   *
   * @return a fully-injected {@code com.lanronex.amazonfresh.activities.DeprecationActivity} instance.
   */
  @Override
  public DeprecationActivity get() {
    DeprecationActivity result = new DeprecationActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance, per {@code com.lanronex.amazonfresh.activities.DeprecationActivity}.
   *
   * @param object An object to be injected.
   */
  @Override
  public void injectMembers(DeprecationActivity object) {
    // Each field is read from its own binding, so the two assignments do not depend on each
    // other's order.
    object.deviceConfig = deviceConfig.get();
    object.appConfig = appConfig.get();
  }
}

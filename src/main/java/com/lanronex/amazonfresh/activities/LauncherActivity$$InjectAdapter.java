/*
 * Dagger binding for LauncherActivity. attach asks the linker for the AppConfig binding, and
 * getDependencies reports it as a members-injection dependency. injectMembers copies the AppConfig
 * it provides into the activity's field; get builds a new activity and injects it the same way.
 * attach must run before get or injectMembers, because appConfig stays null until then.
 */
package com.lanronex.amazonfresh.activities;

import com.lanronex.amazonfresh.AppConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<LauncherActivity>} that creates LauncherActivity instances
 * and injects their {@link AppConfig} member.
 */
public final class LauncherActivity$$InjectAdapter extends Binding<LauncherActivity>
  implements Provider<LauncherActivity>, MembersInjector<LauncherActivity> {
  private Binding<AppConfig> appConfig;

  public LauncherActivity$$InjectAdapter() {
    // The two keys name the provided type and its members binding; false marks the binding as not
    // a singleton.
    super("com.lanronex.amazonfresh.activities.LauncherActivity", "members/com.lanronex.amazonfresh.activities.LauncherActivity", false, LauncherActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    appConfig =
        (Binding<AppConfig>) linker.requestBinding(
            "com.lanronex.amazonfresh.AppConfig", LauncherActivity.class,
            getClass().getClassLoader());
  }

  /**
   * Adds the {@code Binding<?>} for member injections to {@code injectMembersBindings}.
   */
  @Override public void getDependencies(
      Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(appConfig);
  }

  /**
   * Returns a new, injected instance of the type.
   * Used internally by Dagger to satisfy
   * {@code Provider<LauncherActivity>}
   * dependencies.
   */
  @Override public LauncherActivity get() {
    LauncherActivity result = new LauncherActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(LauncherActivity object) {
    // Writes straight to the package-private field, which only works because the adapter is in the
    // same package.
    object.appConfig = appConfig.get();
  }

}

/*
 * Dagger 1 binding that builds a RioListActivity and fills its injected fields. The linker first
 * calls attach to resolve the field bindings and the AFBaseActivity members binding. get then runs
 * the no-arg constructor and calls injectMembers, which sets this class's fields before handing
 * the object to the supertype binding for the inherited ones.
 */
package com.lanronex.amazonfresh.activities;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.notifications.NotificationAggregator;
import com.lanronex.amazonfresh.util.RioMatchResultsCache;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing injection capabilities for {@link RioListActivity}.
 */
public final class RioListActivity$$InjectAdapter extends Binding<RioListActivity> implements Provider<RioListActivity>, MembersInjector<RioListActivity> {
  private Binding<NotificationAggregator> notificationAggregator;
  private Binding<RioMatchResultsCache> matchResultsCache;
  private Binding<AFBaseActivity> supertype;

  public RioListActivity$$InjectAdapter() {
    // The two keys are the provider key and the members-injection key, and false marks the binding
    // as not singleton, so every get() returns a new activity.
    super("com.lanronex.amazonfresh.activities.RioListActivity", "members/com.lanronex.amazonfresh.activities.RioListActivity", false, RioListActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each binding is requested on behalf of RioListActivity and loaded with this adapter's class
    // loader.
    notificationAggregator = (Binding<NotificationAggregator>) linker.requestBinding("com.lanronex.amazonfresh.notifications.NotificationAggregator", RioListActivity.class, getClass().getClassLoader());
    matchResultsCache = (Binding<RioMatchResultsCache>) linker.requestBinding("com.lanronex.amazonfresh.util.RioMatchResultsCache", RioListActivity.class, getClass().getClassLoader());
    supertype = (Binding<AFBaseActivity>) linker.requestBinding("members/com.lanronex.amazonfresh.AFBaseActivity", RioListActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // No constructor injection is used, so every dependency is a members binding and the
    // get-bindings set stays empty.
    injectMembersBindings.add(notificationAggregator);
    injectMembersBindings.add(matchResultsCache);
    injectMembersBindings.add(supertype);
  }

  @Override
  public RioListActivity get() {
    RioListActivity result = new RioListActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RioListActivity object) {
    object.notificationAggregator = notificationAggregator.get();
    object.matchResultsCache = matchResultsCache.get();
    // The subclass fields are set first, then the inherited AFBaseActivity fields.
    supertype.injectMembers(object);
  }

}

package com.lanronex.amazonfresh.notifications;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Supplies PushNotificationDispatcher and fills notificationAggregator from the aggregator's
 * binding.
 */
public final class PushNotificationDispatcher$$InjectAdapter extends Binding<PushNotificationDispatcher> implements Provider<PushNotificationDispatcher>, MembersInjector<PushNotificationDispatcher> {
  private Binding<NotificationAggregator> notificationAggregator;

  /**
   * Creates a binding to members which are directly injected by
   * {@link dagger.ObjectGraph} using {@code @}{@link javax.inject.Inject}
   */
  public PushNotificationDispatcher$$InjectAdapter() {
    super("com.lanronex.amazonfresh.notifications.PushNotificationDispatcher", "members/com.lanronex.amazonfresh.notifications.PushNotificationDispatcher", false, PushNotificationDispatcher.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override 
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key has no qualifier, so it resolves to the plain NotificationAggregator binding.
    notificationAggregator = (Binding<NotificationAggregator>)linker.requestBinding("com.lanronex.amazonfresh.notifications.NotificationAggregator", PushNotificationDispatcher.class, getClass().getClassLoader());
  }

  /**
   * Reports the bindings needed to inject the members of this type.
   */
  @Override 
  @SuppressWarnings("unchecked")
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(notificationAggregator);
  }

  /**
   * Creates a new instance and injects its members.
   */
  @Override 
  public PushNotificationDispatcher get() {
    // The constructor already injects through AFApplication.inject, and injectMembers then assigns
    // the field again from this binding.
    PushNotificationDispatcher result = new PushNotificationDispatcher();
    injectMembers(result);
    return result;
  }

  /**
   * For each field declaration annotated with {@link javax.inject.Inject}, populates
   * the correctly assigned linked dependency with the object at runtime
   */
  @Override 
  public void injectMembers(PushNotificationDispatcher object) {
    object.notificationAggregator = notificationAggregator.get();
  }

}

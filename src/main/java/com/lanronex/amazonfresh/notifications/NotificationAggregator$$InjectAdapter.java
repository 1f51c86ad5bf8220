package com.lanronex.amazonfresh.notifications;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class NotificationAggregator$$InjectAdapter extends Binding<NotificationAggregator> implements Provider<NotificationAggregator>, MembersInjector<NotificationAggregator> {
  private Binding<Context> context;

  /**
   * Creates a binding to members which are directly injected by
   * {@link dagger.ObjectGraph} using {@code @}{@link javax.inject.Inject}
   */
  public NotificationAggregator$$InjectAdapter() {
    // Arguments are the provide key, the members key, a flag marking the binding as not a
    // singleton, and the class that requires it.
    super("com.lanronex.amazonfresh.notifications.NotificationAggregator", "members/com.lanronex.amazonfresh.notifications.NotificationAggregator", false, NotificationAggregator.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override 
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Key format is the qualifier annotation, a slash, then the type. It must match how the
    // application context is bound.
    context = (Binding<Context>)linker.requestBinding("@com.lanronex.amazonfresh.util.ForApplication()/android.content.Context", NotificationAggregator.class, getClass().getClassLoader());
  }

  /**
   * Reports the bindings needed to inject the members of this type.
   */
  @Override 
  @SuppressWarnings("unchecked")
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(context);
  }

  /**
   * Creates a new instance and injects its members.
   */
  @Override 
  public NotificationAggregator get() {
    // The constructor runs before injectMembers, so load() gets its context from the constructor's
    // own AFApplication.inject call.
    NotificationAggregator result = new NotificationAggregator();
    injectMembers(result);
    return result;
  }

  /**
   * For each field declaration annotated with {@link javax.inject.Inject}, populates
   * the correctly assigned linked dependency with the object at runtime
   */
  @Override 
  public void injectMembers(NotificationAggregator object) {
    object.context = context.get();
  }

}

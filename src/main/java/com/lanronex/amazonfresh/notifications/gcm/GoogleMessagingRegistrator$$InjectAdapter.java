package com.lanronex.amazonfresh.notifications.gcm;

import com.lanronex.amazonfresh.AppConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding that injects the {@code @Inject}-annotated fields of
 * {@link GoogleMessagingRegistrator}.
 */
public final class GoogleMessagingRegistrator$$InjectAdapter extends Binding<GoogleMessagingRegistrator> implements MembersInjector<GoogleMessagingRegistrator> {
  private Binding<AppConfig> appConfig;

  public GoogleMessagingRegistrator$$InjectAdapter() {
    // Members-only binding: it has no provide key and is not a singleton, so it only fills fields
    // on an existing instance.
    super(null, "members/com.lanronex.amazonfresh.notifications.gcm.GoogleMessagingRegistrator", false, GoogleMessagingRegistrator.class);
  }

  /**
   * Requests the binding for each injected field from the linker.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key must be the fully qualified AppConfig name. It is resolved through this class's
    // loader.
    appConfig = (Binding<AppConfig>) linker.requestBinding("com.lanronex.amazonfresh.AppConfig", GoogleMessagingRegistrator.class, getClass().getClassLoader());
  }

  /**
   * Collects the bindings this object's members depend on.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(appConfig);
  }

  /**
   * Injects the fields of the given object.
   */
  @Override
  public void injectMembers(GoogleMessagingRegistrator object) {
    // attach must have run first; otherwise the appConfig binding is still null.
    object.appConfig = appConfig.get();
  }

}

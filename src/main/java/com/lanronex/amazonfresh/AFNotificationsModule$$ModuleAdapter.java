/*
 * Dagger 1 adapter for AFNotificationsModule. It lists five classes as members-injection targets
 * and contributes one singleton NotificationAggregator binding through a nested adapter. Because
 * the module has a no-argument constructor, the adapter can create the module itself through
 * newModule.
 */
package com.lanronex.amazonfresh;

import com.lanronex.amazonfresh.notifications.NotificationAggregator;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class AFNotificationsModule$$ModuleAdapter extends ModuleAdapter<AFNotificationsModule> {
  private static final String[] INJECTS = { "members/com.lanronex.amazonfresh.notifications.PushNotificationDispatcher", "members/com.lanronex.amazonfresh.notifications.NotificationAggregator", "members/com.lanronex.amazonfresh.activities.RioListActivity", "members/com.lanronex.amazonfresh.activities.CartActivity", "members/com.lanronex.amazonfresh.notifications.gcm.GoogleMessagingRegistrator" };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] {  };

  public AFNotificationsModule$$ModuleAdapter() {
    // complete=false and library=false mirror the annotation, so dependencies the listed classes
    // need can come from an including module such as AFModuleFor3P.
    super(com.lanronex.amazonfresh.AFNotificationsModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, false);
  }

  @Override public void getBindings(BindingsGroup map, AFNotificationsModule module) {
    map.contributeProvidesBinding("com.lanronex.amazonfresh.notifications.NotificationAggregator", new ProvideNotificationAggregatorProvidesAdapter(module));
  }

  @Override public AFNotificationsModule newModule() {
    return new AFNotificationsModule();
  }

  /**
   * Provides method for {@link com.lanronex.amazonfresh.AFNotificationsModule#provideNotificationAggregator()}.
   */
  public static final class ProvideNotificationAggregatorProvidesAdapter extends ProvidesBinding<NotificationAggregator> implements Provider<NotificationAggregator> {
    private final AFNotificationsModule module;

    public ProvideNotificationAggregatorProvidesAdapter(AFNotificationsModule module) {
      // singleton=true reflects @Singleton, so every injection of NotificationAggregator in one
      // graph shares a single instance.
      super("com.lanronex.amazonfresh.notifications.NotificationAggregator", true, "com.lanronex.amazonfresh.AFNotificationsModule", "provideNotificationAggregator");
      this.module = module;
      // Set to false here, unlike in the AFModuleFor3P adapters, because this module does not
      // declare library=true.
      setLibrary(false);
    }

    @Override public NotificationAggregator get() {
      return module.provideNotificationAggregator();
    }
  }
}

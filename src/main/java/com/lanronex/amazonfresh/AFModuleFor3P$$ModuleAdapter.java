/*
 * Dagger 1 adapter for AFModuleFor3P. The graph calls getBindings with a module instance, and each
 * nested adapter keeps that instance and forwards get() to the matching provide method, so one
 * AFModuleFor3P backs all three bindings. AFNotificationsModule and AFDashModule are listed as
 * includes, so their adapters join the same graph. There is no newModule override, and the
 * module's only constructor takes an Application, so a ready instance must be supplied when the
 * graph is built.
 */
package com.lanronex.amazonfresh;

import android.content.Context;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class AFModuleFor3P$$ModuleAdapter extends ModuleAdapter<AFModuleFor3P> {
  /**
   * Members-injection keys, one per class in the module's injects list and in the same order.
   */
  private static final String[] INJECTS = { "members/com.lanronex.amazonfresh.activities.LauncherActivity", "members/com.lanronex.amazonfresh.activities.AboutActivity", "members/com.lanronex.amazonfresh.AFApplicationFor3P", "members/com.lanronex.amazonfresh.AppConfig", "members/com.lanronex.amazonfresh.activities.TestConfigActivity", "members/com.lanronex.amazonfresh.activities.AddressBookActivity", "members/com.lanronex.amazonfresh.activities.DeprecationActivity", "members/com.lanronex.amazonfresh.activities.DisplayOrdersActivity" };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] { AFNotificationsModule.class, AFDashModule.class };

  public AFModuleFor3P$$ModuleAdapter() {
    // complete=true and library=true: every dependency of the injected types must resolve from
    // this module and its includes, while unused bindings are tolerated.
    super(com.lanronex.amazonfresh.AFModuleFor3P.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override public void getBindings(BindingsGroup map, AFModuleFor3P module) {
    // Each key must equal the string that injection sites request; the qualifier is encoded as an
    // annotation prefix before the slash, which keeps this Context apart from an unqualified
    // Context.
    map.contributeProvidesBinding("@com.lanronex.amazonfresh.util.ForApplication()/android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    map.contributeProvidesBinding("com.lanronex.amazonfresh.DeviceConfig", new ProvideDeviceConfigProvidesAdapter(module));
    map.contributeProvidesBinding("com.lanronex.amazonfresh.AppConfig", new ProvideAppConfigProvidesAdapter(module));
  }

  /**
   * Provides method for {@link com.lanronex.amazonfresh.AFModuleFor3P#provideApplicationContext()}.
   */
  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final AFModuleFor3P module;

    public ProvideApplicationContextProvidesAdapter(AFModuleFor3P module) {
      // Arguments are the binding key, singleton=true from @Singleton, and the declaring module
      // class and method name.
      super("@com.lanronex.amazonfresh.util.ForApplication()/android.content.Context", true, "com.lanronex.amazonfresh.AFModuleFor3P", "provideApplicationContext");
      this.module = module;
      // Marks the binding as coming from a library module, consistent with library=true on
      // AFModuleFor3P.
      setLibrary(true);
    }

    @Override public Context get() {
      // get() caches nothing itself; the singleton flag passed to the constructor is what asks the
      // graph for one shared instance.
      return module.provideApplicationContext();
    }
  }

  /**
   * Provides method for {@link com.lanronex.amazonfresh.AFModuleFor3P#provideDeviceConfig()}.
   */
  public static final class ProvideDeviceConfigProvidesAdapter extends ProvidesBinding<DeviceConfig> implements Provider<DeviceConfig> {
    private final AFModuleFor3P module;

    public ProvideDeviceConfigProvidesAdapter(AFModuleFor3P module) {
      // Same pattern as the Context adapter: singleton key, module name and method name, with
      // library set true.
      super("com.lanronex.amazonfresh.DeviceConfig", true, "com.lanronex.amazonfresh.AFModuleFor3P", "provideDeviceConfig");
      this.module = module;
      setLibrary(true);
    }

    @Override public DeviceConfig get() {
      return module.provideDeviceConfig();
    }
  }

  /**
   * Provides method for {@link com.lanronex.amazonfresh.AFModuleFor3P#provideAppConfig()}.
   */
  public static final class ProvideAppConfigProvidesAdapter extends ProvidesBinding<AppConfig> implements Provider<AppConfig> {
    private final AFModuleFor3P module;

    public ProvideAppConfigProvidesAdapter(AFModuleFor3P module) {
      super("com.lanronex.amazonfresh.AppConfig", true, "com.lanronex.amazonfresh.AFModuleFor3P", "provideAppConfig");
      this.module = module;
      setLibrary(true);
    }

    @Override public AppConfig get() {
      return module.provideAppConfig();
    }
  }
}

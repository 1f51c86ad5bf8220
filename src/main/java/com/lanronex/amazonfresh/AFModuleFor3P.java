/*
 * Application-level Dagger 1 module. It keeps the Application passed in at construction and
 * exposes it as the qualified Context, and builds DeviceConfig and AppConfig from it.
 */
package com.lanronex.amazonfresh;

import android.app.Application;
import android.content.Context;

import com.lanronex.amazonfresh.activities.AboutActivity;
import com.lanronex.amazonfresh.activities.AddressBookActivity;
import com.lanronex.amazonfresh.activities.DeprecationActivity;
import com.lanronex.amazonfresh.activities.DisplayOrdersActivity;
import com.lanronex.amazonfresh.activities.LauncherActivity;
import com.lanronex.amazonfresh.activities.TestConfigActivity;
import com.lanronex.amazonfresh.util.ForApplication;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * complete=true requires that the dependencies of every class in injects be met by this module
 * plus the two included modules.
 */
@Module(
    library = true,
    includes = {
        AFNotificationsModule.class,
        AFDashModule.class
    },
    injects = {
        LauncherActivity.class,
        AboutActivity.class,
        AFApplicationFor3P.class,
        AppConfig.class,
        TestConfigActivity.class,
        AddressBookActivity.class,
        DeprecationActivity.class,
        DisplayOrdersActivity.class
    },
    complete = true
)
public class AFModuleFor3P implements AFModule {

  private final Application application;

  public AFModuleFor3P(Application application) {
    this.application = application;
  }

  @Override
  @Provides
  @Singleton
  @ForApplication
  public Context provideApplicationContext() {
    return this.application;
  }

  @Override
  @Provides
  @Singleton
  public DeviceConfig provideDeviceConfig() {
    return new DeviceConfig(application);
  }

  @Override
  @Provides
  @Singleton
  public AppConfig provideAppConfig() {
    // The debug flag comes from BuildConfig.DEBUG, which is false here, so isDebug() returns
    // false.
    return new AppConfig(BuildConfig.DEBUG, this.application);
  }
}

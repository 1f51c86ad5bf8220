/*
 * Contract for the application-level module, naming the three singletons an implementation must
 * provide: the qualified Context, DeviceConfig and AppConfig.
 */
package com.lanronex.amazonfresh;

import android.content.Context;

import com.lanronex.amazonfresh.util.ForApplication;

import javax.inject.Singleton;

public interface AFModule {

  @Singleton
  @ForApplication
  Context provideApplicationContext();

  @Singleton
  DeviceConfig provideDeviceConfig();

  @Singleton
  AppConfig provideAppConfig();
}

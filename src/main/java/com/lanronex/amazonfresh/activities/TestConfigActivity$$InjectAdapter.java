/*
 * Wires TestConfigActivity into Dagger's object graph. attach asks the Linker for the AppConfig
 * binding and for the AFBaseActivity members binding, and getDependencies reports both as
 * member-injection dependencies. get builds a new activity and fills it through injectMembers.
 * attach must run first, because both binding fields stay null until then.
 */
package com.lanronex.amazonfresh.activities;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.AppConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TestConfigActivity$$InjectAdapter
  extends Binding<TestConfigActivity>
  implements Provider<TestConfigActivity>, MembersInjector<TestConfigActivity>
{
  private Binding<AppConfig> appConfig;
  private Binding<AFBaseActivity> supertype;

  public TestConfigActivity$$InjectAdapter()
  {
    super("com.lanronex.amazonfresh.activities.TestConfigActivity", "members/com.lanronex.amazonfresh.activities.TestConfigActivity", false, TestConfigActivity.class);
  }

  public void attach(Linker linker)
  {
    this.appConfig = (Binding<AppConfig>) linker.requestBinding("com.lanronex.amazonfresh.AppConfig", TestConfigActivity.class, getClass().getClassLoader());
    // The "members/" key asks for the binding that injects AFBaseActivity's fields into an
    // existing object, not for one that creates an instance.
    this.supertype = (Binding<AFBaseActivity>) linker.requestBinding("members/com.lanronex.amazonfresh.AFBaseActivity", TestConfigActivity.class, getClass().getClassLoader(), false, true);
  }

  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(this.appConfig);
    injectMembersBindings.add(this.supertype);
  }

  public TestConfigActivity get()
  {
    TestConfigActivity result = new TestConfigActivity();
    injectMembers(result);
    return result;
  }

  public void injectMembers(TestConfigActivity object)
  {
    object.appConfig = this.appConfig.get();
    // The own field is set first, then the superclass fields are filled by the AFBaseActivity
    // binding.
    this.supertype.injectMembers(object);
  }
}

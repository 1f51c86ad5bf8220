/*
 * Dagger 1 module that declares no bindings of its own and only lists four classes as
 * members-injection targets.
 */
package com.lanronex.amazonfresh;

import com.lanronex.amazonfresh.activities.RioMatchResultsActivity;
import com.lanronex.amazonfresh.activities.RioWifiSetupActivity;
import com.lanronex.amazonfresh.activities.dialogs.RioEditItemDialog;
import com.lanronex.amazonfresh.activities.dialogs.RioRegistrationReminderDialog;

import dagger.Module;

/**
 * complete=false lets these classes depend on bindings from other modules, such as AFModuleFor3P,
 * which includes this one.
 */
@Module(
        complete = false,
        injects = {
                RioMatchResultsActivity.class,
                RioEditItemDialog.class,
                RioWifiSetupActivity.class,
                RioRegistrationReminderDialog.class
        }
)
public class AFDashModule {
}

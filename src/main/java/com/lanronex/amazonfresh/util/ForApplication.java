package com.lanronex.amazonfresh.util;

import javax.inject.Qualifier;

/**
 * This type identifies a field that can be injected with the application context.
 */
@Qualifier
public @interface ForApplication {
}

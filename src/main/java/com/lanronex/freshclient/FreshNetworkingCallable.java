/*
 * Lets a Callable task returning V call the inherited request helpers directly.
 */
package com.lanronex.freshclient;

import java.util.concurrent.Callable;

public abstract class FreshNetworkingCallable<V> extends FreshNetworking implements Callable<V>{

}

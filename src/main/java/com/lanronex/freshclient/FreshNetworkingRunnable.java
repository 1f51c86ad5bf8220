/*
 * Lets a Runnable task call the inherited request helpers directly.
 */
package com.lanronex.freshclient;

public abstract class FreshNetworkingRunnable extends FreshNetworking implements Runnable{

}

/*
 * Adds nothing to FreshAPICall; the compiler checks T, and it is erased at runtime.
 */
package com.lanronex.freshclient;

/**
 * A link the server hands out to a call that loads a T.
 */
public class LinkAPICall<T extends FreshAPICall> extends FreshAPICall {
	private static final long serialVersionUID = -6490388913452735013L;
}

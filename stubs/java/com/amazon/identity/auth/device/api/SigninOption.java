// Stand-in for the sign-in SDK's SigninOption, written for this project from the app's calls.
package com.amazon.identity.auth.device.api;

public enum SigninOption {
    WebviewSignin
}

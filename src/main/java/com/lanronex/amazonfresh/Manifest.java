/*
 * The nested class lets callers write Manifest.permission.X, mirroring Android's own Manifest
 * naming for permission strings.
 */
package com.lanronex.amazonfresh;

/** Permission names used by the application */
public final class Manifest {
	
	public static final class permission {
		public static final String AUTH_SDK = "com.amazon.identity.auth.device.perm.AUTH_SDK";
		
		/**
		 * These two use the app's own package prefix; the others use the identity library's
		 * namespaces.
		 */
		public static final String C2D_MESSAGE = "com.lanronex.amazonfresh.permission.C2D_MESSAGE";
		public static final String RECEIVE_ADM_MESSAGE = "com.lanronex.amazonfresh.permission.RECEIVE_ADM_MESSAGE";
		public static final String CAN_CALL_MAP_INFORMATION_PROVIDER = "com.amazon.identity.permission.CAN_CALL_MAP_INFORMATION_PROVIDER";
		public static final String changed = "com.amazon.dcp.sso.permission.AmazonAccountPropertyService.property.changed";
	}
	
}

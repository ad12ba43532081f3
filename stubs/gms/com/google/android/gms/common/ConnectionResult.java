/*
 * Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services, which
 * Robolectric cannot run (see stubs/gms). Only the members the app uses: SUCCESS and
 * getErrorMessage().
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;

	private String errorMessage;

	/**
	 * The stand-in GoogleApiClient always connects, so no failed result, and no message, is ever
	 * made.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
}

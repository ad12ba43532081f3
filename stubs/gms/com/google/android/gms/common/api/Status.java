/*
 * Stand-in for com.google.android.gms.common.api.Status of Google Play services (see stubs/gms): a
 * status code. No stand-in status carries a resolution.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public class Status {
	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Starts the resolution when there is one, as the library does; a stand-in status has none, so
	 * nothing is started.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
	}
}

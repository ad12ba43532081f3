/*
 * Stand-in for com.google.android.gms.common.api.PendingResult of Google Play services (see
 * stubs/gms). The stand-in APIs know their result at once, so the callback is given it as soon as
 * it is set.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<R> callback) {
		callback.onResult(result);
	}
}

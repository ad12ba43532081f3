/*
 * Stand-in for com.google.android.gms.common.api.Api of Google Play services (see stubs/gms): the
 * token an API is added to a GoogleApiClient with. It carries nothing.
 */
package com.google.android.gms.common.api;

public class Api {
}

/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging of Google Play services' GCM, which
 * is not served at all (see stubs/gms). register() gives a registration id without a network call:
 * the same id for the same app, device and senders, as GCM does. A push reaches the app as the
 * com.google.android.c2dm.intent.RECEIVE broadcast to GcmBroadcastReceiver, and getMessageType reads
 * its type from that intent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String EXTRA_MESSAGE_TYPE = "message_type";

	private static GoogleCloudMessaging instance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context.getApplicationContext());
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		StringBuilder key = new StringBuilder(context.getPackageName());
		key.append(':').append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		for (String senderId : senderIds) {
			key.append(':').append(senderId);
		}
		return UUID.nameUUIDFromBytes(key.toString().getBytes("UTF-8")).toString();
	}

	/**
	 * The type of a received push: the intent's message_type, "gcm" (a data message) when it has
	 * none, and null for an intent that is not a GCM push.
	 */
	public String getMessageType(Intent intent) {
		if (!ACTION_RECEIVE.equals(intent.getAction())) {
			return null;
		}
		String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}
}

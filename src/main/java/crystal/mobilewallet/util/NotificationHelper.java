/*
 * Builds and posts status-bar notifications that open an activity, chosen by intent action, when
 * tapped. showNotification posts a plain notification under the given id.
 * showApproveRejectNotification adds Approve and Reject buttons and posts under requestType + id,
 * the same sum cancelNotification removes. The four type constants are spaced 100000 apart, so ids
 * below 100000 of different types do not collide. Every intent carries a data URI with scheme
 * "wallet", so intents for different entities or ids stay distinct.
 */
package crystal.mobilewallet.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import crystal.mobilewallet.R;
import crystal.mobilewallet.olms.beans.RequestStatusEnum;

public class NotificationHelper {
	public static final int LEAVE_REQUEST = 100000;
	public static final int PERMISSION = 200000;
	public static final int ONDUTY = 300000;
	public static final int DEVIATION_REQUEST = 400000;

	public static void showNotification(Context context, int id, String entity,
			String activity, String title, String alert, String ticker) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setContentTitle(title);
		builder.setContentText(alert);
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.ic_launcher_wallet);
		builder.setTicker(ticker);

		Uri uri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		builder.setSound(uri);

		Intent intent = new Intent(activity);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Id", id);

		// All PendingIntents here use request code 0, and intent matching ignores extras. Without
		// a distinct data URI, FLAG_CANCEL_CURRENT would cancel the intent of an earlier
		// notification. For entity "leave" and id 7 the URI is wallet:leave#7.
		intent.setData(Uri.fromParts("wallet", entity, Integer.toString(id)));
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(alert));

		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				0/* Request code */, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, builder.build());
	}

	public static void showApproveRejectNotification(Context context, int id,
			String entity, int requestType, String action, String title,
			String alert, String ticker) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setContentTitle(title);
		builder.setContentText(alert);
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.ic_launcher_wallet);
		builder.setTicker(ticker);

		Uri uri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		builder.setSound(uri);

		Intent viewIntent = new Intent(action);
		viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		viewIntent.putExtra("Id", id);

		viewIntent.setData(Uri.fromParts("wallet", entity, Integer.toString(id)));
		PendingIntent viewPendingIntent = PendingIntent.getActivity(context,
				0/* Request code */, viewIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(viewPendingIntent);

		Intent approveIntent = new Intent(action);
		approveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		approveIntent.putExtra("Id", id);
		// The view, approve and reject intents share an action and a request code. The
		// "/action/approve/" suffix keeps this one a separate PendingIntent so its Action extra is
		// not replaced by another's.
		approveIntent.setData(Uri.fromParts("wallet", entity + "/action/approve/",
				Integer.toString(id)));
		approveIntent.putExtra("Action",
				RequestStatusEnum.APPROVED.getKey());
		PendingIntent approvePendingIntent = PendingIntent.getActivity(context,
				0/* Request code */, approveIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		builder.addAction(0, "Approve", approvePendingIntent);

		Intent rejectedIntent = new Intent(action);
		rejectedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		rejectedIntent.putExtra("Id", id);
		rejectedIntent.setData(Uri
				.fromParts("wallet", entity + "/action/reject/",
						Integer.toString(id)));
		rejectedIntent.putExtra("Action",
				RequestStatusEnum.REJECTED.getKey());
		PendingIntent rejectedPendingIntent = PendingIntent.getActivity(
				context, 0/* Request code */, rejectedIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		builder.addAction(0, "Reject", rejectedPendingIntent);

		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(alert));
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// For example, LEAVE_REQUEST + 42 posts as 100042. showNotification posts under the bare
		// id, so cancelNotification reaches those only with typeId 0.
		notificationManager.notify(requestType + id, builder.build());
	}

	public static void cancelNotification(Context context, int typeId, int id) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(typeId + id);
	}
}

/*
 * Collects UI helpers: formatting durations and last-sync times, leaving the app through the login
 * screen, opening the PDF user manual and reading the device ID. openUserDocument looks for the
 * manual in the app's root storage. If it is missing, a ManualDownloader AsyncTask downloads it to
 * a cache temp file, copies it into place and reports to an IRequestListener, which either opens
 * it or shows an error. The static manualDownloader field is shared state. It is set when a
 * download starts and cleared in onPostExecute, and a repeat call while it is set moves the
 * running task to the new activity instead of starting a second one.
 */
package crystal.mobilewallet.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import crystal.mobilewallet.LoginActivity;
import crystal.mobilewallet.olms.beans.LeaveDayTypeEnum;
import crystal.util.Constants;
import crystal.util.DialogHelper;
import crystal.util.FileTypeHelper;
import crystal.util.Util;
import crystal.webservice.IRequestListener;
import crystal.webservice.WebService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class Helper {
	public static final String EXTRA_EXIT = "Exit";

	/**
	 * Integer division truncates toward zero. A gap of 90 min 59 s gives "01:30", and a reversed
	 * gap of 90 min gives hr -1 and mins -30, formatted "-1:-30". Returns null when either date is
	 * null.
	 */
	public static String getHours(Date fromTime, Date toTime) {
		String result = null;
		if (fromTime != null && toTime != null) {
			long diff = toTime.getTime() - fromTime.getTime();
			long sec = diff / 1000;
			long mins = sec / 60;
			long hr = mins / 60;
			mins = mins % 60;
			result = String.format("%02d:%02d", hr, mins);
		}
		return result;
	}

	private static ManualDownloader manualDownloader;

	/**
	 * days is the millisecond gap truncated to whole 24-hour units. A FIRST_HALF start returns 0.5
	 * whatever the span or toDayType. A FULL_DAY start on Mon 00:00 with a FULL_DAY end on Wed
	 * 00:00 gives 2 + 1 = 3.0. SECOND_HALF to SECOND_HALF over the same span gives 0.5 + 2 + 0.5 =
	 * 3.0. Any other fromDayType starts from 0, and a FIRST_HALF end adds nothing.
	 */
	@Deprecated
	public double calculateDays(Date startDate, Date endDate,
			LeaveDayTypeEnum fromDayType, LeaveDayTypeEnum toDayType) {
		long time = endDate.getTime() - startDate.getTime();
		long sec = time / 1000;
		long min = sec / 60;
		long hrs = min / 60;
		int days = (int) (hrs / 24);

		double leaveDays = 0;
		if (fromDayType == LeaveDayTypeEnum.FIRST_HALF) {
			leaveDays = 0.5;
		} else {
			if (fromDayType == LeaveDayTypeEnum.SECOND_HALF) {
				if (startDate.equals(endDate)) {
					return 0.5;
				}
				leaveDays = 0.5 + days;
			} else if (fromDayType == LeaveDayTypeEnum.FULL_DAY) {
				if (startDate.equals(endDate)) {
					return 1.0;
				}
				leaveDays = days;
			}
			if (toDayType == LeaveDayTypeEnum.SECOND_HALF) {
				leaveDays += 0.5;
			} else if (toDayType == LeaveDayTypeEnum.FULL_DAY) {
				leaveDays += 1;
			}
		}

		return leaveDays;
	}

	/**
	 * lastSync must be non-null. The relative part is rounded to minutes, and the absolute time
	 * follows in italics in the returned Spanned.
	 */
	public static CharSequence formatLastSync(Date lastSync) {
		String strLastSync = Constants.MMM_DD_YYYY_HH_MM_12_HOURS
				.format(lastSync);
		CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(
				lastSync.getTime(), System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS);
		return Html.fromHtml("<b>Last Sync: </b>" + relativeTime + " <i>("
				+ strLastSync + ")</i>");
	}

	/**
	 * On API 11 and later, FLAG_ACTIVITY_CLEAR_TASK drops the whole task. Earlier versions clear
	 * only the activities above LoginActivity and finish the caller if it is an Activity.
	 */
	public static void exitApplication(Context context) {
		if (Build.VERSION.SDK_INT >= 11) {
			exitApplicationHC(context);
		} else {
			exitApplicationPreHC(context);
		}
	}

	/**
	 * A stored manual is opened directly. Otherwise only one download runs at a time: a repeat
	 * call moves the running task to the new activity and shows its progress again. The task takes
	 * the listener from the latest call.
	 */
	public static void openUserDocument(final Activity context) {
		IRequestListener<File> listener = new IRequestListener<File>() {
			@Override
			public void onRequestCompleted(File pdf) {
				try {
					context.startActivity(FileTypeHelper
							.getIntentForFile(pdf));
				} catch (ActivityNotFoundException e) {
					// The callback can arrive after the activity has closed, so the toast is shown
					// only while the window exists and the activity is not finishing.
					if (context.getWindow() != null && !context.isFinishing()) {
						Toast.makeText(context, "No app installed to view PDF",
								Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void onRequestFailed(String error) {
				if (context.getWindow() != null && !context.isFinishing()) {
					DialogHelper.showDialog(context, null, error);
				}
			}
		};

		File file = FileTypeHelper.getFileInRoot(context, FileName);
		if (file.exists()) {
			listener.onRequestCompleted(file);
		} else {
			if (manualDownloader != null) {
				// The new listener holds the new activity, so the eventual result is shown there
				// and not in the activity that started the download.
				manualDownloader.listener = listener;
				manualDownloader.continueAgain(context);
			} else {
				manualDownloader = new ManualDownloader(context, listener);
				manualDownloader.execute(MANUAL_URL);
			}
		}
	}

	public static final String FileName = "WalletHRonMobile v1.0.pdf";
	public static final String MANUAL_URL = "https://docs.google.com/uc?export=download&id=0Bzqs4DKQ3PLHRTctUnU3LUdUa1U";

	private static void exitApplicationPreHC(Context context) {
		Intent i = new Intent(context, LoginActivity.class);
		i.putExtra(EXTRA_EXIT, true);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	@TargetApi(11)
	private static void exitApplicationHC(Context context) {
		Intent i = new Intent(context, LoginActivity.class);
		i.putExtra(EXTRA_EXIT, true);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(i);
	}

	/**
	 * Runs the download off the UI thread. The dialog fields are used on the UI thread, while
	 * doInBackground uses context and calls setProgress.
	 */
	static class ManualDownloader extends AsyncTask<String, Integer, File>
			implements DialogInterface.OnCancelListener {
		private Context context;
		private boolean cancelled = false;
		ProgressDialog progress;
		/**
		 * Serves as the dialog's max until the server reports a length. It is kept so a dialog
		 * recreated by continueAgain starts with the real max.
		 */
		private int contentLength = 100;
		private IRequestListener<File> listener;

		public ManualDownloader(Context context,
				IRequestListener<File> listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}

		private void showProgress() {
			progress = new ProgressDialog(context);
			progress.setTitle("User Manual");
			progress.setMessage("Downloading...");
			progress.setCancelable(true);
			progress.setIndeterminate(false);
			progress.setMax(contentLength);
			progress.setProgress(0);
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress.setOnCancelListener(this);
			progress.show();
		}

		/**
		 * Replaces the dialog and the context and clears cancelled, so a result from a download
		 * the user had cancelled is delivered again to the new caller. The new bar shows 0 until
		 * the next publishProgress.
		 */
		private void continueAgain(Context context) {
			cancelled = false;
			this.context = context;
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
			showProgress();
		}

		/**
		 * Called from doInBackground, so the dialog update is posted to the UI thread.
		 * getContentLength gives -1 when the server sends no length, and that value is passed on
		 * as the max.
		 */
		protected void setProgress(final int max) {
			contentLength = max;
			WebService.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					if (progress != null) {
						progress.setMax(max);
						progress.setProgress(0);
					}
				}
			});
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (progress != null && progress.isShowing()) {
				progress.setProgress(values[0]);
			}
		}

		@Override
		protected File doInBackground(String... params) {
			File file = null;
			FileOutputStream fos = null;
			// The temp name is fixed and the file is deleted first. The final file is written only
			// by copying after the read loop ends.
			File tempfile = new File(context.getCacheDir(), "tempFile");
			tempfile.delete();
			HttpURLConnection urlConnection = null;
			InputStream is = null;
			try {
				URL url = new URL(params[0]);

				urlConnection = (HttpURLConnection) url
						.openConnection();

				fos = new FileOutputStream(tempfile);

				byte[] buffer = new byte[2048];
				is = urlConnection.getInputStream();
				int totalSize = urlConnection.getContentLength();
				setProgress(totalSize);

				int relSize = 0;
				int len;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					relSize += len;
					// Reports the running byte total, in the same units as the max set from the
					// content length.
					publishProgress(relSize);
				}
				is.close();
				fos.close();
				// Set to null so the finally block does not close the stream a second time.
				fos = null;

				file = FileTypeHelper.getFileInRoot(context, FileName);
				Util.copyFile(tempfile, file);
			} catch (Exception e) {
				file = null;
				Log.e("Error", "Error", e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
			return file;
		}

		/**
		 * When the user cancelled, the listener is not called. A download that succeeded is still
		 * saved, so the next openUserDocument call opens it directly.
		 */
		@Override
		protected void onPostExecute(File result) {
			// Allow a new download to be started next time
			manualDownloader = null;
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
			if (!cancelled) {
				if (result == null) {
					listener.onRequestFailed("Unable to download. Try again later.");
				} else {
					listener.onRequestCompleted(result);
				}
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			progress = null;
			cancelled = true;
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is not added here, so context should be an Activity.
	 */
	public static void gotoLogin(Context context) {
		Intent i = new Intent(context, LoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}

	/**
	 * getDeviceId can return null, for example on devices without telephony. Callers get "" in
	 * that case.
	 */
	public static String getPhoneIMEI(Context context) {
		TelephonyManager telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		String IMEI = telephonyManager.getDeviceId();
		if (null == IMEI)
			IMEI = "";
		return IMEI;
	}

}

/*
 * Hosts the wallet's main dashboard and drives the first sync after login. onCreate asks
 * ManualSync whether a first-time sync is needed, passing this activity as the listener. If not,
 * it starts WalletSyncService and shows the card dashboard right away. If so, it shows
 * FirstTimeSetupFragment, which registers itself with the activity so that progress callbacks
 * reach its bars. onSyncCompleted then swaps in the dashboard, and onSyncFailed offers to send
 * logs.
 */
package crystal.mobilewallet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import crystal.log.LogEntry;
import crystal.log.LogUtil;
import crystal.log.Logger;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.eip.EIPHomeActivity;
import crystal.mobilewallet.fragment.AboutFragment;
import crystal.mobilewallet.fragment.CardDashboardFragment;
import crystal.mobilewallet.nav.INavController;
import crystal.mobilewallet.nav.NavActivityItem;
import crystal.mobilewallet.nav.NavItem;
import crystal.mobilewallet.olms.OLMSHomeActivity;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.service.WalletSyncService;
import crystal.mobilewallet.virtualpunch.VirtualPunchActivity;
import crystal.mobilewallet.wifipunch.WifiAlarmBroadcastReciever;

public class DashboardActivity extends BaseActivity implements ManualSync.ManualSyncListener {
	private CardDashboardFragment fragment = new CardDashboardFragment();
	private FirstTimeSetupFragment firstTimeSetupFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nothing is set up once LoginActivity.isExipred reports true, so no sync starts and no
		// fragment is shown.
		if (!LoginActivity.isExipred(this)) {
			closeSlidingPane();
			startSyncService();
		}
	}

	private void startSyncService() {
		// This activity is passed as the listener, so ManualSync reports back through
		// onSyncCompleted, onSyncFailed and updateProgress.
		boolean doFirstTimeSync =
				ManualSync.doFirstTimeSync(getApplicationContext(), this);
		if (!doFirstTimeSync) {
			Intent intent = new Intent(this, WalletSyncService.class);
			startService(intent);
			// No first-time sync is pending, so onSyncCompleted is called directly to show the
			// dashboard.
			onSyncCompleted();
		} else {
			// The drawer stays disabled during setup and is enabled again in onSyncCompleted.
			disableSlidingPane();
			clearBackStack();
			showFragment(new FirstTimeSetupFragment(), true);
		}
	}

	@Override
	protected void createDrawerList() {
		Login login = Login.getSingleton();
		NavList.add(new ModuleNavItem("OLMS", R.drawable.ic_launcher_olms,
				OLMSHomeActivity.class));
		NavList.add(new ModuleNavItem("EIP", R.drawable.ic_launcher_eipimg,
				EIPHomeActivity.class));
		// The Field Punch entry is added only when the VirtualPunch_Enabled setting equals "true",
		// ignoring case.
		if (login.getSettings("VirtualPunch_Enabled").equalsIgnoreCase("true")) {
			NavList.add(new NavActivityItem("Field Punch",
					R.drawable.ic_launcher_virtual_punch,
					VirtualPunchActivity.class));
		}
		NavList.add(new NavActivityItem("Settings",
				R.drawable.ic_launcher_settings, SettingsActivity.class));
		NavList.add(new NavItem("About", R.drawable.ic_launcher_about,
				AboutFragment.class));
	}

	@Override
	public void onSyncCompleted() {
		// The callback can arrive after the activity has begun finishing, so the guard skips all
		// UI work then.
		if (!isFinishing()) {
			boolean wifiAutoPunchOn =
					SettingsActivity.iswifiAutoPunchOn(this);

			if (wifiAutoPunchOn) {
				WifiAlarmBroadcastReciever.SetAlarm(this);
			}
			boolean isSyncOn =
					SettingsActivity.isSyncOn(getBaseContext());
			// The toast duration 1 is Toast.LENGTH_LONG.
			if (!isSyncOn)
				Toast
						.makeText(
								this,
								"Synchornization is turned off.Please turn on the sync from settings",
								1).show();
			// The back stack is cleared before the same dashboard fragment instance is shown. Any
			// failure is logged and not rethrown, so a callback can't crash the activity.
			try {
				clearBackStack();
				showFragment(fragment, true);
				enableSlidingPane();
			} catch (Exception e) {
				Logger.write("Dashboard", "Error", LogEntry.LogLevel.ERROR, e);
			}
		}
	}

	/**
	 * Shows an indeterminate spinner until the first progress update, then a horizontal bar.
	 */
	public static class FirstTimeSetupFragment extends Fragment {

		private ProgressBar progressCircular;

		private ProgressBar progressHorizontal;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		                         Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.first_time_sync_layout,
					container, false);
			progressCircular =
					(ProgressBar) view.findViewById(R.id.progressCircular);
			progressHorizontal =
					(ProgressBar) view.findViewById(R.id.progressHorizontal);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			((DashboardActivity) getActivity()).firstTimeSyncFragment(this);
		}

		public void updateProgress(int progress, int maxTodosCount) {
			// Returns early once the fragment is detached, so late sync callbacks do nothing.
			if (getActivity() == null) {
				return;
			}
			if (progressHorizontal != null) {
				// Switch from the indeterminate spinner to the progress bar on first update
				if (progressHorizontal.getVisibility() == View.GONE) {
					progressCircular.setVisibility(View.GONE);
					progressHorizontal.setVisibility(View.VISIBLE);
				}
				progressHorizontal.setProgress(progress);
				// The maximum is reset on every update, e.g. progress 3 with maxTodosCount 10
				// shows 3 of 10.
				progressHorizontal.setMax(maxTodosCount);
			}
		}
	}

	public void firstTimeSyncFragment(FirstTimeSetupFragment fragment) {
		firstTimeSetupFragment = fragment;
	}

	public static class ModuleNavItem extends NavActivityItem {

		public ModuleNavItem(String name, int icon, Class<?> targetClass) {
			super(name, icon, targetClass);
		}

		@Override
		public void onClick(Context context, INavController controller) {
			// Starts an activity for the class held in fragment, with ShowToastOnBack set to
			// false.
			Intent intent = new Intent(context, fragment);
			intent.putExtra("ShowToastOnBack", false);
			context.startActivity(intent);
		}
	}

	@Override
	public void onSyncFailed(int statusCode, String message) {
		if (!isFinishing()) {
			final Context activity = getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("Unable to sync. Please try again later");
			// The Ok listener is empty. The dialog's default button handling dismisses it.
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setNegativeButton("Send Log", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The captured activity context is used to gather the logs and compose the
					// mail.
					LogUtil.copyLogsAndSendMail(activity, "WalletMobileApps Logs", "Logs", "support@helpdesk.example");
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	public void updateProgress(int progress, int maxTodosCount) {
		// Updates that arrive before the setup fragment registers itself are dropped.
		if (firstTimeSetupFragment != null) {
			firstTimeSetupFragment.updateProgress(progress, maxTodosCount);
		}
	}
}

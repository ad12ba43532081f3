/*
 * Records field attendance punches, "In" or "Out", tagged with the device's location and a
 * reverse-geocoded address. Fused location fixes from a GoogleApiClient go through
 * setCurrentLocation, which stores the fix, starts a background address lookup and forwards the
 * fix to the map, since the activity is the map's location source. The punch button runs punchNow,
 * which checks the fix against tolerances from the login settings, may ask for remarks, and then
 * sendPunch submits through TimeLogService and saves a local unsynced row. A handler polls the
 * unsynced rows on a timer, and their count drives an extra action-bar item. A stored punched-in
 * flag decides which type the spinner preselects.
 */
package crystal.mobilewallet.virtualpunch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.beans.VirtualPunch;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.olms.service.TimeLogService;
import crystal.mobilewallet.util.Helper;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.util.MapHelper;
import crystal.util.NetworkHelper;
import crystal.util.PreferenceHelper;
import crystal.util.ScreenHelper;
import crystal.util.ViewHolderMap;
import crystal.util.sqlite.TableHelper;
import crystal.views.CountBitmapDrawable;
import crystal.webservice.SynchronizationThread;
import crystal.webservice.beans.Post;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The activity feeds the map's blue dot itself: as LocationSource it receives the map's listener
 * in activate, and as the fused LocationListener it passes each fix on to that listener.
 */
@TargetApi(11)
public class VirtualPunchActivity extends ActionBarActivity implements GoogleMap.OnMyLocationChangeListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener, LocationSource
{
	private static final String TAG = "VirtualPunch";
	/**
	 * Request code passed to startResolutionForResult in checkGPSOn and matched again in
	 * onActivityResult.
	 */
	protected static final int LOCATION_SETTINGS_RESOLUTIONS = 1000;

	private GoogleMap googleMap;
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;

	/**
	 * Maximum accepted accuracy radius in meters, compared with Location.getAccuracy. A value of
	 * 0, which is also what a missing or unparsable setting leaves, turns the check off.
	 */
	private int Setting_AccuracyTolerance;
	private boolean Setting_ValidateIMEI;

	/**
	 * Held in milliseconds, converted from the minutes given in settings. A value of 0 turns off
	 * the age check.
	 */
	private int Setting_TimeTolerance;
	private boolean Setting_LocationMandatory;

	private boolean Setting_AskRemarks;

	private boolean Setting_RemarksMandatory;

	private boolean Setting_InternetRequired;

	/**
	 * Set on the first my-location change so the camera jumps to the user only once after initMap.
	 */
	private boolean movedToMyLocation = false;
	/**
	 * Start time of the last throttled address lookup. It is reset to 0 on a geocoder IOException
	 * so the next map location change retries at once.
	 */
	private long lastAddressFound = 0;
	private String currentAddress = "";
	private Address currentAddressItem = null;
	/**
	 * Sequence numbers for address lookups. A result is applied only if no newer lookup has
	 * already been applied, because lookups run on separate threads and can finish out of order.
	 */
	private int addressLookupCount = 0;
	private int addressAppliedCount = 0;

	/**
	 * Today's newest punch, set only by showLastPunch. punchNow uses it to reject a punch with the
	 * same timestamp.
	 */
	private VirtualPunch LastPunch;
	public static final String VIRTUAL_IS_PUNCH_IN = "Virtual_IsPunchIn";
	private boolean setting_UseLastKnownLocation;
	private Handler handler;
	/**
	 * Rebuilt in place by loadNotSyncedList. Its size drives the menu item, and it is the source
	 * for the not-synced dialog.
	 */
	private List<VirtualPunch> NotSyncedList;
	/**
	 * Newest fix from fused updates or the last known location. It stays null until the first fix
	 * arrives.
	 */
	private Location currentLocation;

	private View topLayout;
	private View bottomLayout;
	private TextView textLastAddress;
	private TextView textCurrentAddress;
	private TextView textPunchTime;
	private TextView textPunchType;
	private Spinner spinnerInOut;
	private Button buttonPunch;
	private ArrayAdapter<String> inoutAdapter;

	private static final int REQUEST_PERMISSIONS_LOCATION = 51;
	private boolean hasLocationPermission;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The client is only built here. It connects in onStart, and onConnected then starts
		// location updates.
		buildGoogleApiClient();

		createLocationRequest();

		handler = new Handler();
		NotSyncedList = new ArrayList<VirtualPunch>();
		setContentView(R.layout.virtual_punch_activity_layout);

		bottomLayout = findViewById(R.id.bottomLayout);

		textCurrentAddress = (TextView) findViewById(R.id.textCurrentAddress);
		buttonPunch = (Button) findViewById(R.id.buttonPunch);
		textCurrentAddress.setText("Loading...");

		spinnerInOut = (Spinner) findViewById(R.id.spinnerInOut);

		topLayout = findViewById(R.id.topLayout);
		textLastAddress = (TextView) findViewById(R.id.textLastAddress);
		textPunchTime = (TextView) findViewById(R.id.textPunchTime);
		textPunchType = (TextView) findViewById(R.id.textPunchType);
		buttonPunch = (Button) findViewById(R.id.buttonPunch);
		textCurrentAddress.setText("Loading...");
		// The button is enabled only in startLocationUpdates, once updates are actually requested
		// after the GPS settings check.
		buttonPunch.setEnabled(false);

		// Position 0 is "In" and 1 is "Out". punchNow and updateCurrentStatus rely on this order.
		inoutAdapter = new ArrayAdapter(this, R.layout.drop_down_selected_item, new String[] { "In", "Out" });
		inoutAdapter.setDropDownViewResource(R.layout.drop_down_item);

		spinnerInOut.setAdapter(inoutAdapter);

		fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// When getMap returns null the map is not ready yet, so initMap runs later from the
		// getMapAsync callback.
		googleMap = fm.getMap();

		if (googleMap != null)
		{
			initMap();
		}
		else
		{
			fm.getMapAsync(new OnMapReadyCallback()
			{
				@Override
				public void onMapReady(GoogleMap arg0)
				{
					googleMap = arg0;
					initMap();
				}
			});
		}

		// Settings must load before the IMEI check below. showLastPunch runs after
		// updateCurrentStatus so that its spinner reset for a new day wins. The first
		// loadNotSyncedList call starts the polling loop.
		loadSettings();
		loadNotSyncedList(null);
		updateCurrentStatus();
		showLastPunch(null);

		buttonPunch.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				punchNow();
			}
		});

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			hasLocationPermission = false;
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_PERMISSIONS_LOCATION);
		}
		else
		{
			hasLocationPermission = true;
		}

		// The check runs only when enabled and an IMEI is registered for the login. On a mismatch
		// the activity closes.
		if ((Setting_ValidateIMEI) && (Login.getSingleton().getIMEI() != null) && (Login.getSingleton().getIMEI().length() > 0))
		{
			if (!Helper.getPhoneIMEI(this).equalsIgnoreCase(Login.getSingleton().getIMEI()) == true)
			{
				Toast.makeText(this, "Someother phone's IMEI number is registered with your account. Contact HR to reset it and then refresh settings from Manual Sync Settings.", Toast.LENGTH_SHORT).show();

				finish();
			}
		}
	}

	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Closes the activity when the arrays differ in length or the first permission, fine
		// location, is denied. An interrupted request gives two empty arrays, which pass this test
		// but leave hasLocationPermission false.
		if (permissions.length != grantResults.length || (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED))
		{
			Toast.makeText(this, "Need GPS Permission to put the Field Punch", Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			hasLocationPermission = grantResults.length > 0;
			if (hasLocationPermission && googleMap != null)
				googleMap.setMyLocationEnabled(true);
			// Starts updates now if the API client connected before the permission was granted.
			continueLocationRequestProcess();
		}
	}

	protected void initMap()
	{
		// The map takes its positions from this activity through activate and setCurrentLocation,
		// not from its own provider.
		googleMap.setLocationSource(this);
		// The my-location layer needs the location permission. Without it the layer is turned on
		// when the permission is granted.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			googleMap.setMyLocationEnabled(true);
		movedToMyLocation = false;
		googleMap.setOnMyLocationChangeListener(this);

		// Keeps the map's controls and dot clear of the top and bottom overlays, with a 5 dp
		// margin. It is recomputed on every layout because the top layout switches between visible
		// and gone.
		bottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			public void onGlobalLayout()
			{
				googleMap.setPadding(0, topLayout.getHeight() + ScreenHelper.getDPToPixel(getApplicationContext(), 5), 0, bottomLayout.getHeight() + ScreenHelper.getDPToPixel(getApplicationContext(), 5));

			}
		});
	}

	private SupportMapFragment fm;

	protected synchronized void buildGoogleApiClient()
	{
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
	}

	/**
	 * Tolerance values that fail to parse keep their previous value, which is 0 at first and so
	 * turns the check off. Each flag is true only for the text "TRUE" in any case, so a missing
	 * setting gives false.
	 */
	private void loadSettings()
	{
		Login login = Login.getSingleton();
		String timeTolerance = login.getSettings("VirtualPunch_TimeTolerance");
		try
		{
			Setting_TimeTolerance = Integer.parseInt(timeTolerance);
			// For example, a setting of "5" becomes 5 × 60 × 1000 = 300000 ms.
			Setting_TimeTolerance = Setting_TimeTolerance * 60 * 1000;
		}
		catch (Exception ex)
		{
		}

		String accuracyTolerance = login.getSettings("VirtualPunch_AccuracyTolerance");
		try
		{
			Setting_AccuracyTolerance = Integer.parseInt(accuracyTolerance);
		}
		catch (Exception ex)
		{
		}

		String locationMandatory = login.getSettings("VirtualPunch_LocationMandatory");
		try
		{
			Setting_LocationMandatory = Boolean.parseBoolean(locationMandatory);
		}
		catch (Exception ex)
		{
			Setting_LocationMandatory = false;
		}

		String validateIMEI = login.getSettings("VirtualPunch_ValidateIMEI");

		Setting_ValidateIMEI = "TRUE".equalsIgnoreCase(validateIMEI);

		String askRemarks = login.getSettings("VirtualPunch_AskRemarks");
		Setting_AskRemarks = "TRUE".equalsIgnoreCase(askRemarks);

		String remarksMandatory = login.getSettings("VirtualPunch_RemarksMandatory");
		Setting_RemarksMandatory = "TRUE".equalsIgnoreCase(remarksMandatory);

		String internetRequired = login.getSettings("VirtualPunch_InternetRequired");
		Setting_InternetRequired = "TRUE".equalsIgnoreCase(internetRequired);

		String canUseLastLocation = login.getSettings("VirtualPunch_UseLastKnownLocation");
		setting_UseLastKnownLocation = "TRUE".equalsIgnoreCase(canUseLastLocation);

	}

	/**
	 * The dialog cannot be dismissed without a choice. "Ok" opens the system settings, and when
	 * the user returns, onResume checks the network again. "Cancel" closes the activity.
	 */
	private void notifyUserInternetRequired()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage("Please enable internet access.");
		builder.setTitle("No internet access");

		builder.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(android.content.DialogInterface dialog, int which)
			{
				redirectToSettingsPage();
			}
		});

		builder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(android.content.DialogInterface dialog, int which)
			{
				finish();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void redirectToSettingsPage()
	{
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		startActivity(intent);

	}

	/**
	 * The tolerance checks apply only when location is mandatory. Otherwise a punch can be sent
	 * with no fix, and sendPunch then stores zero coordinates.
	 */
	protected void punchNow()
	{
		boolean inout;
		if (googleMap == null)
		{
			Toast.makeText(this, "Please wait...", Toast.LENGTH_SHORT).show();
		}
		else
		{
			if (Setting_LocationMandatory == true)
			{
				if (currentLocation == null)
				{
					Toast.makeText(this, "Please wait...We are finding your current location", Toast.LENGTH_SHORT).show();
					return;
				}

				if (Setting_TimeTolerance > 0)
				{

					// For example, with a 300000 ms tolerance, a fix taken 6 minutes ago gives
					// 360000 > 300000, so the punch is refused.
					if (System.currentTimeMillis() - currentLocation.getTime() > Setting_TimeTolerance)
					{
						Toast.makeText(this, "This location is very old. Please check GPS connectivity.", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				if (Setting_AccuracyTolerance > 0)
				{
					// For example, with a tolerance of 50, a fix with a 65 m accuracy radius is
					// refused.
					if (currentLocation.getAccuracy() > Setting_AccuracyTolerance)
					{
						Toast.makeText(this, "This location is not accurate. Please check GPS connectivity.", Toast.LENGTH_SHORT).show();

						return;
					}
				}
			}
			try
			{
				inout = (spinnerInOut.getSelectedItemPosition() == 0 ? true : false);
				Login login = Login.getSingleton();

				Date now = DateTimeHelper.getNow(false);

				// Only an exactly equal timestamp under Date.equals counts as a repeat, so how
				// often this fires depends on the precision of getNow.
				if (LastPunch != null && LastPunch.getDateTime().equals(now))
				{
					Toast.makeText(this, "You have already punch at " + DateTimeHelper.TimeFormat.format(now), Toast.LENGTH_SHORT).show();
					return;
				}

				if (Setting_AskRemarks == true)
				{
					askPunchRemarks(inout, login, now);
				}
				else
				{
					sendPunch(inout, login, now, "");
				}

			}
			catch (Exception ex)
			{
				Toast.makeText(this, "Unable to process request", Toast.LENGTH_LONG).show();

			}
		}

	}

	/**
	 * Address fields stay unset when no geocode result exists. The request id returned by
	 * submitGeoPunch links the local row to its queued Post, which is how loadNotSyncedList later
	 * detects that the punch was sent. "V" is passed as the punch source.
	 */
	private void sendPunch(boolean inout, Login login, Date now, String Remarks)
	{
		TableHelper<VirtualPunch> tableHelper = WalletDatabase.getHelper(this).getTableHelper(VirtualPunch.class);
		VirtualPunch punch = new VirtualPunch();
		punch.setEmployeeId(login.getEmployeeId());
		punch.setAddress(currentAddress);

		if (currentLocation != null)
		{
			punch.setAccuracy(currentLocation.getAccuracy());
			punch.setAltitude(currentLocation.getAltitude());
			punch.setLatitude(currentLocation.getLatitude());
			punch.setLongitude(currentLocation.getLongitude());
			punch.setProvider(currentLocation.getProvider());
		}
		else
		{
			punch.setAccuracy(0);
			punch.setAltitude(0);
			punch.setLatitude(0);
			punch.setLongitude(0);
			punch.setProvider("");
		}

		if (currentAddressItem != null)
		{
			punch.setSubLocality(currentAddressItem.getSubLocality());
			punch.setLocality(currentAddressItem.getLocality());
			punch.setSubAdminArea(currentAddressItem.getSubAdminArea());
			punch.setAdminArea(currentAddressItem.getAdminArea());
			punch.setPostalCode(currentAddressItem.getPostalCode());
			punch.setCountry(currentAddressItem.getCountryName());
			punch.setRoute(currentAddressItem.getThoroughfare());
		}

		punch.setInOut(inout ? "I" : "O");
		punch.setPunchDate(DateTimeHelper.getTodayDate());
		punch.setPunchDateTime(now);
		punch.setPunchId(UUID.randomUUID());
		punch.setRemarks(Remarks);

		TimeLogService service = new TimeLogService(VirtualPunchActivity.this);
		String requestId = service.submitGeoPunch(punch.getPunchDateTime(), punch.getInOut(), punch.getLatitude(), punch.getLongitude(), punch.getAccuracy(), punch.getAddress(), punch.getProvider(), "V", punch.getSubLocality(), punch.getLocality(), punch.getSubAdminArea(), punch.getAdminArea(), punch.getPostalCode(), punch.getCountry(), punch.getRoute(), Remarks);
		punch.setRequestId(requestId);
		punch.setSynced(false);
		// The flag must be stored before updateCurrentStatus so the spinner preselects the
		// opposite type for the next punch.
		setPunchIn(this, inout);

		tableHelper.insert(null, punch);
		updateCurrentStatus();
		showLastPunch(punch);

		// Rechecks the sync state after 3 seconds instead of waiting for the regular interval.
		loadNotSyncedList(3000);
	}

	/**
	 * "Cancel" records nothing and only shows a toast.
	 */
	public void askPunchRemarks(final boolean inout, final Login login, final Date now)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final VirtualPunchActivity activity = this;
		builder.setTitle((inout) ? "Punch In" : "Punch Out");
		final View view = LayoutInflater.from(this).inflate(R.layout.virtual_punch_remarks_popup, null, false);

		final EditText editRemarks = (EditText) view.findViewById(R.id.editRemarks);
		builder.setView(view);

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Toast.makeText(activity, "Your punch is not recorded", Toast.LENGTH_SHORT).show();
			}
		});

		builder.setPositiveButton("Punch", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});

		builder.setCancelable(false);
		// getButton returns the button only once the dialog is shown, so show must run before the
		// positive handler is replaced.
		final AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
		// Replaces the default positive handler so the dialog stays open when remarks are missing
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String remarks = editRemarks.getText().toString();
				if (Setting_RemarksMandatory == true)
				{
					// Remarks made only of spaces count as empty, but the untrimmed text is what
					// gets sent.
					if (remarks.trim().length() <= 0)
					{
						Toast.makeText(activity, "Please enter the remarks", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				sendPunch(inout, login, now, remarks);
				dialog.dismiss();

			}
		});
	}

	/**
	 * A row whose Post can no longer be found is taken as sent: it is marked synced and left out
	 * of the list. The method reschedules itself, by default every 10000 ms, until onDestroy
	 * removes the handler callbacks.
	 */
	public void loadNotSyncedList(Integer checkIn)
	{
		int before = NotSyncedList.size();
		TableHelper<VirtualPunch> tableHelper = WalletDatabase.getHelper(this).getTableHelper(VirtualPunch.class);
		List<VirtualPunch> unsyncedList = tableHelper.getList("Synced = 0", null, null, null);

		if (unsyncedList.size() > 0)
		{
			NotSyncedList.clear();

			for (VirtualPunch punch : unsyncedList)
			{
				Post post = Post.getPost(this, punch.getRequestId());
				if (post == null)
				{
					punch.setSynced(true);
					tableHelper.update(null, punch);
					continue;
				}
				NotSyncedList.add(punch);
			}
		}
		else
		{
			NotSyncedList.clear();
			NotSyncedList.addAll(unsyncedList);
		}

		// For example, with 2 pending punches before and 1 after, the top panel and the menu are
		// rebuilt so the count shows 1.
		if (before != NotSyncedList.size())
		{
			showLastPunch(null);
			supportInvalidateOptionsMenu();
		}

		if (checkIn == null)
		{
			checkIn = 10000;
		}

		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				loadNotSyncedList(null);
			}
		}, checkIn);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menuNotSynced)
		{
			onNotSyncedClick();
		}

		if (item.getItemId() == R.id.menuBack)
		{
			onBackPressed();
		}
		if (item.getItemId() == R.id.menuExit)
		{
			Helper.exitApplication(this);
		}

		if (item.getItemId() == R.id.menuActionHelp)
		{
			Helper.openUserDocument(this);
		}

		// The checks are independent ifs, and the super call runs for every item.
		return super.onOptionsItemSelected(item);
	}

	private void onNotSyncedClick()
	{
		// The adapter copies and sorts the list, so polling that changes NotSyncedList does not
		// alter an open dialog.
		GpsPunchAdapter adapter = new GpsPunchAdapter(this, NotSyncedList);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Punch not synchronized");
		builder.setAdapter(adapter, null);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		builder.setCancelable(true);
		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();

		// The item exists only while punches are pending. loadNotSyncedList rebuilds the menu
		// through supportInvalidateOptionsMenu when the count changes.
		if (NotSyncedList.size() > 0)
		{
			CountBitmapDrawable notSyncDrawable = new CountBitmapDrawable(getResources(), R.drawable.ic_action_refresh);
			notSyncDrawable.setCount(NotSyncedList.size());
			MenuItem menuItem = menu.add(Menu.NONE, R.id.menuNotSynced, Menu.NONE, "Unsync Punch");
			menuItem.setIcon(notSyncDrawable);
			MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		inflater.inflate(R.menu.menu_back, menu);
		inflater.inflate(R.menu.menu_settings, menu);

		return true;
	}

	/**
	 * Lists punches oldest first, with alternating row colors.
	 */
	public static class GpsPunchAdapter extends BaseAdapter
	{

		private List<VirtualPunch> arrayData = new ArrayList<VirtualPunch>();
		private Context context;
		private LayoutInflater inflater;

		public GpsPunchAdapter(Context context, List<VirtualPunch> data)
		{
			this.context = context;
			arrayData.addAll(data);
			Collections.sort(arrayData, new Comparator<VirtualPunch>()
			{
				@Override
				public int compare(VirtualPunch lhs, VirtualPunch rhs)
				{
					return lhs.getDateTime().compareTo(rhs.getDateTime());
				}
			});

			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return arrayData.size();
		}

		@Override
		public VirtualPunch getItem(int position)
		{
			return arrayData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// Rows are reused when possible. Each row sets both visibility states and its
				// color, so a recycled row never keeps the previous punch's state.
				convertView = inflater.inflate(R.layout.virtual_punch_item, parent, false);
			}

			VirtualPunch timeLog = arrayData.get(position);

			ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
			viewHolderMap.getTextView(R.id.text_timeLog).setText(Constants.HH_MM_12_HOURS.format(timeLog.getDateTime()));
			viewHolderMap.getTextView(R.id.textPunchType).setText((timeLog.getInOut().equals("I")) ? "Punch In" : "Punch Out");
			viewHolderMap.getTextView(R.id.textPunchAddress).setText((timeLog.getAddress() == null || timeLog.getAddress().length() == 0) ? "Unknown" : timeLog.getAddress());

			if (timeLog.getRemarks() == null || timeLog.getRemarks().trim().length() == 0)
			{
				viewHolderMap.getTextView(R.id.textRemarks).setVisibility(View.GONE);
			}
			else
			{
				viewHolderMap.getTextView(R.id.textRemarks).setVisibility(View.VISIBLE);
				viewHolderMap.getTextView(R.id.textRemarks).setText(timeLog.getRemarks());
			}
			if (position % 2 == 0)
			{
				convertView.setBackgroundColor(context.getResources().getColor(R.color.even_list_color));
			}
			else
			{
				convertView.setBackgroundColor(context.getResources().getColor(R.color.odd_list_color));
			}

			return convertView;
		}

	}

	/**
	 * With no punch given, it loads the employee's newest punch by punchDateTime. The top panel
	 * shows only when that punch is dated today. On a new day the spinner is reset to "In" even if
	 * the stored flag says punched in. LastPunch is left unchanged when nothing is shown.
	 */
	protected void showLastPunch(VirtualPunch punch)
	{
		Login login = Login.getSingleton();

		if (punch == null)
		{
			TableHelper<VirtualPunch> tableHelper = WalletDatabase.getHelper(this).getTableHelper(VirtualPunch.class);
			punch = tableHelper.getItem(null, "EmployeeId = ?", new String[] { login.getEmployeeId() + "" }, "punchDateTime desc");
		}

		if (punch != null && punch.getPunchDate().equals(DateTimeHelper.getTodayDate()))
		{
			LastPunch = punch;
			textLastAddress.setText(punch.getAddress());
			textPunchType.setText(punch.getInOut().equals("I") ? "Punch In" : "Punch Out");
			textPunchTime.setText(DateTimeHelper.TimeFormat.format(punch.getPunchDateTime()));

			topLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			topLayout.setVisibility(View.GONE);

			if (isPunchIn(this))
			{
				spinnerInOut.setSelection(0);
			}
		}
	}

	/**
	 * After a punch in, "Out" (position 1) is preselected; otherwise "In" is.
	 */
	private void updateCurrentStatus()
	{
		if (isPunchIn(this))
		{
			spinnerInOut.setSelection(1);
		}
		else
		{
			spinnerInOut.setSelection(0);
		}
	}

	@Override
	public void onMyLocationChange(Location arg0)
	{
		// Limits these lookups to one per 30 s. For example, with the last lookup at t, a change
		// at t+20 s is skipped and one at t+31 s starts a lookup. Fused fixes through
		// setCurrentLocation are not limited this way.
		if (System.currentTimeMillis() - lastAddressFound > (30 * 1000))
		{
			findAddress(arg0);
		}

		if (movedToMyLocation == false)
		{
			movedToMyLocation = true;

			// Zoom level 18 is applied on the first fix only.
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(arg0.getLatitude(), arg0.getLongitude()), 18));

		}

	}

	/**
	 * Geocoding runs on a new thread, and its result is applied on the UI thread. A failed or
	 * empty lookup still applies, clearing the previous address and address fields.
	 */
	private void findAddress(final Location location)
	{
		lastAddressFound = System.currentTimeMillis();
		final Context context = getApplicationContext();
		final int lookup = ++addressLookupCount;

		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Address item = null;
				String address = "";
				try
				{
					List<Address> addresses = MapHelper.getAddress(context, location.getLatitude(), location.getLongitude());

					// These fields are set on the UI thread, from the newest lookup that has
					// completed.
					item = (addresses.size() > 0 ? addresses.get(0) : null);
					address = (item != null ? MapHelper.getAddress(item) : "");
				}
				catch (IOException ex)
				{
					lastAddressFound = 0;
				}
				final Address foundItem = item;
				final String foundAddress = address;

				SynchronizationThread.runOnUIThread(new Runnable()
				{
					@Override
					public void run()
					{
						// For example, if lookups 3 and 4 start and 4 is applied first,
						// addressAppliedCount is 4, so 3 arriving later is dropped.
						if (lookup < addressAppliedCount)
						{
							return;
						}
						addressAppliedCount = lookup;
						currentAddressItem = foundItem;
						currentAddress = foundAddress;
						textCurrentAddress.setText(currentAddress == "" ? "Unknown" : currentAddress);
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Stored in preferences, so it outlasts the activity. It defaults to false, meaning "In" is
	 * preselected.
	 */
	public static boolean isPunchIn(Context context)
	{
		return PreferenceHelper.getPreferenceBoolean(context, VIRTUAL_IS_PUNCH_IN, false);
	}

	public static void setPunchIn(Context context, boolean isPunchIn)
	{
		PreferenceHelper.setPreference(context, VIRTUAL_IS_PUNCH_IN, isPunchIn);
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0)
	{
		Log.e(TAG, "Google API failed to connect. " + arg0.getErrorMessage());
	}

	@Override
	public void onConnected(Bundle arg0)
	{
		Log.d(TAG, "Google API connected");

		// The cached fix lets a punch go through before a fresh fix arrives, but only when allowed
		// by settings and permission.
		if (setting_UseLastKnownLocation && hasLocationPermission)
		{
			Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			if (mLastLocation != null)
			{
				setCurrentLocation(mLastLocation);
			}
		}

		continueLocationRequestProcess();
	}

	/**
	 * SUCCESS and SETTINGS_CHANGE_UNAVAILABLE both start updates. RESOLUTION_REQUIRED shows the
	 * system dialog, whose answer arrives in onActivityResult. Any other code starts nothing, so
	 * the punch button stays disabled.
	 */
	private void checkGPSOn()
	{
		Log.d(TAG, "Checking for GPS Settings");
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
		builder.setAlwaysShow(true);
		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

		result.setResultCallback(new ResultCallback<LocationSettingsResult>()
		{
			@Override
			public void onResult(LocationSettingsResult result)
			{
				Log.d(TAG, "Received GPS result.");

				final Status status = result.getStatus();
				result.getLocationSettingsStates();
				switch (status.getStatusCode())
				{
					case LocationSettingsStatusCodes.SUCCESS:
						startLocationUpdates(false);
						break;
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						try
						{
							// Show the dialog by calling startResolutionForResult(), and check the result
							// in onActivityResult().
							status.startResolutionForResult(getContext(), LOCATION_SETTINGS_RESOLUTIONS);
						}
						catch (IntentSender.SendIntentException e)
						{
							finish();
						}
						break;
					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
						startLocationUpdates(false);
						break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent arg2)
	{
		super.onActivityResult(requestCode, responseCode, arg2);

		// On RESULT_OK nothing happens here. onResume then calls continueLocationRequestProcess,
		// which restarts the check and finds the settings satisfied.
		if (requestCode == LOCATION_SETTINGS_RESOLUTIONS && responseCode != Activity.RESULT_OK)
		{
			Toast.makeText(this, "GPS is required to put the Field Punch", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	protected Activity getContext()
	{
		return this;
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Stop location updates, but don't disconnect the GoogleApiClient object.
		if (mGoogleApiClient.isConnected())
		{
			// This clears mRequestingLocationUpdates, so onResume starts the updates again through
			// the GPS settings check.
			stopLocationUpdates();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mGoogleApiClient.connect();
	}

	@Override
	protected void onDestroy()
	{
		// Removes the pending polling runnables so loadNotSyncedList stops rescheduling itself.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Paired with connect in onStart. Each new connection runs onConnected, and with it the
		// location start-up again.
		if (mGoogleApiClient.isConnected())
		{
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (Setting_InternetRequired == true)
		{
			if (NetworkHelper.isNetworkAvailable(this) == false)
			{
				notifyUserInternetRequired();
			}
		}

		// Resume the location updates paused in onPause().
		continueLocationRequestProcess();

	}

	/**
	 * Starts updates only when permission is held, the client is connected and no updates are
	 * running. It always goes through the settings check first.
	 */
	public void continueLocationRequestProcess()
	{
		if (hasLocationPermission == true)
		{
			if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates == false)
			{
				startLocationUpdates(true);
			}
		}
	}

	@Override
	public void onConnectionSuspended(int arg0)
	{
		Log.d(TAG, "Google API suspended: " + arg0);
	}

	protected void createLocationRequest()
	{
		mLocationRequest = new LocationRequest();
		// Asks for a fix about every 5 s, accepts one as often as every 2 s, and prefers GPS-level
		// accuracy.
		mLocationRequest.setInterval(5000);
		mLocationRequest.setFastestInterval(2000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	private boolean mRequestingLocationUpdates;

	/**
	 * Passing true runs the settings check, whose callback calls back here with false to actually
	 * request the updates.
	 */
	protected void startLocationUpdates(boolean checkGPSOn)
	{
		if (checkGPSOn)
		{
			checkGPSOn();
		}
		else
		{
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
			mRequestingLocationUpdates = true;
			buttonPunch.setEnabled(true);
		}
	}

	protected void stopLocationUpdates()
	{
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		mRequestingLocationUpdates = false;
	}

	@Override
	public void onLocationChanged(Location arg0)
	{
		setCurrentLocation(arg0);
	}

	/**
	 * Every fix starts an address lookup without the 30 s limit, and it is forwarded to the map
	 * while the my-location layer is active.
	 */
	public void setCurrentLocation(Location currentLocation)
	{
		this.currentLocation = currentLocation;
		findAddress(currentLocation);

		if (currentLocation != null && googleMapLocationListener != null)
		{
			googleMapLocationListener.onLocationChanged(currentLocation);
		}
	}

	private OnLocationChangedListener googleMapLocationListener;

	/**
	 * The map calls this when its my-location layer turns on. Replaying the current fix shows the
	 * dot without waiting for the next update.
	 */
	@Override
	public void activate(OnLocationChangedListener arg0)
	{
		googleMapLocationListener = arg0;

		if (currentLocation != null)
		{
			googleMapLocationListener.onLocationChanged(currentLocation);
		}
	}

	@Override
	public void deactivate()
	{
		// Once cleared, setCurrentLocation stops forwarding fixes to the map.
		googleMapLocationListener = null;
	}
}

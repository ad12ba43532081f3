/*
 * Shows one permission entry on a read-only screen. createFragment stores the entry id in the
 * arguments, and onCreate fetches the entry through PermissionOnDutyService.getPODDetails.
 * onCreateView inflates the permission layout, and onActivityCreated binds the TextViews and then
 * fills them. The entry is kept in permission between these lifecycle steps, and a null result
 * leaves every field as inflated.
 */
package crystal.mobilewallet.olms.fragment.notification;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import crystal.mobilewallet.R;
import crystal.mobilewallet.olms.beans.IPermissionOnDuty;
import crystal.mobilewallet.olms.beans.RequestStatusEnum;
import crystal.mobilewallet.olms.service.PermissionOnDutyService;
import crystal.util.Constants;

public class PermissionDetailFragment extends Fragment {

	private int permissionId;
	/**
	 * Null when the service returns nothing; loadViews then changes no view.
	 */
	private IPermissionOnDuty permission;
	private View view;

	private TextView textPrmDate;
	private TextView textonPrmStartTime;
	private TextView textPrmEndTime;
	private TextView textStatus;
	private TextView textHours;
	private TextView textReason;
	/**
	 * Key written by createFragment and read by onCreate. A missing key leaves permissionId at 0,
	 * and the lookup is then made with 0.
	 */
	private static final String PERMISSION_ID = "permissionId";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null
				&& getArguments().containsKey(PERMISSION_ID)) {
			permissionId = getArguments().getInt(PERMISSION_ID);
		}
		PermissionOnDutyService permService = new PermissionOnDutyService(
				getActivity());
		// Called before any view exists, so the data is already in place when onActivityCreated
		// fills the screen.
		permission = permService.getPODDetails(getActivity(),
				permissionId);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.permission_detail_layout, container,
				false);
		return view;
	}

	/**
	 * The views are looked up before loadViews writes to them, and onCreateView has already set
	 * view by this point.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpView();
		loadViews();
	}

	private void loadViews() {
		if (permission != null) {
			// The entry date uses DATE_FORMAT, while the start and end times both use the 12-hour
			// HH_MM_12_HOURS format.
			textPrmDate.setText(Constants.DATE_FORMAT.format(permission
					.getEntryDate()));
			textonPrmStartTime.setText(Constants.HH_MM_12_HOURS
					.format(permission.getStartDateTime()));
			textPrmEndTime.setText(Constants.HH_MM_12_HOURS.format(permission
					.getEndDateTime()));

			// The status colour follows the shared scheme: APPROVED and PENDING each get their own
			// colour, and any other status gets a third.
			if (permission.getPermissionStatus() == RequestStatusEnum.APPROVED) {
				textStatus.setTextColor(Color.parseColor("#03ba37"));
			} else if (permission.getPermissionStatus() == RequestStatusEnum.PENDING) {
				textStatus.setTextColor(Color.parseColor("#edd136"));
			} else {
				textStatus.setTextColor(Color.parseColor("#d82708"));
			}

			textStatus.setText(permission.getPermissionStatus().toString());
			textHours.setText(permission.getHour().toString());

			// A null or empty remark clears the reason field. Otherwise the remark is shown as
			// given, without trimming.
			if (permission.getRemarks() != null
					&& permission.getRemarks().length() != 0) {
				textReason.setText(permission.getRemarks());
			} else {
				textReason.setText("");
			}

		}
	}

	private void setUpView() {
		textPrmDate = (TextView) view.findViewById(R.id.textPrmDate);
		textonPrmStartTime = (TextView) view
				.findViewById(R.id.textonPrmStartTime);
		textPrmEndTime = (TextView) view.findViewById(R.id.textPrmEndTime);
		textStatus = (TextView) view.findViewById(R.id.textStatus);
		textHours = (TextView) view.findViewById(R.id.textHours);
		// The reason view is looked up under text_Reasons, the same id the leave screens use.
		textReason = (TextView) view.findViewById(R.id.text_Reasons);

	}

	/**
	 * Pass the id through this factory so that onCreate finds it under PERMISSION_ID.
	 */
	public static PermissionDetailFragment createFragment(int perId) {
		PermissionDetailFragment fragment = new PermissionDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(PERMISSION_ID, perId);
		fragment.setArguments(bundle);
		return fragment;
	}

}

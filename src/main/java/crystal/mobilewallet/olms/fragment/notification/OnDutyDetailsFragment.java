/*
 * Shows one on-duty entry on a read-only screen. createFragment stores the entry id in the
 * arguments, and onCreate fetches the entry through PermissionOnDutyService.getPODDetails.
 * onCreateView inflates the on-duty layout, and onActivityCreated binds the TextViews and then
 * fills them. The fetched entry is held in onduty between these steps, and a null result leaves
 * the layout untouched.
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

public class OnDutyDetailsFragment extends Fragment {

	/**
	 * Key shared by createFragment and onCreate for passing the entry id.
	 */
	private static final String ONDUTY = "onDuty";
	private int ondutyId;
	private View view;
	/**
	 * Null when the lookup finds nothing; loadView then skips all filling.
	 */
	private IPermissionOnDuty onduty;

	private TextView textOnDutyDate;
	private TextView textonDtyStartTime;
	private TextView textonDtyEndTime;
	private TextView textStatus;
	private TextView textHours;
	private TextView textReason;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null && getArguments().containsKey(ONDUTY)) {
			ondutyId = getArguments().getInt(ONDUTY);
		}
		PermissionOnDutyService onDutyService = new PermissionOnDutyService(
				getActivity());
		// Uses the same service method as the permission screen. The two screens differ only in
		// bundle key, layout and view ids.
		onduty = onDutyService.getPODDetails(getActivity(), ondutyId);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.onduty_detail_layout, container,
				false);
		return view;
	}

	/**
	 * setUpView must run first, because loadView writes to the fields it assigns.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpView();
		loadView();
	}

	private void loadView() {
		if (onduty != null) {
			// The entry date uses DATE_FORMAT, and the start and end times use the 12-hour
			// HH_MM_12_HOURS format.
			textOnDutyDate.setText(Constants.DATE_FORMAT.format(onduty
					.getEntryDate()));
			textonDtyStartTime.setText(Constants.HH_MM_12_HOURS.format(onduty
					.getStartDateTime()));
			textonDtyEndTime.setText(Constants.HH_MM_12_HOURS.format(onduty
					.getEndDateTime()));

			// One colour for APPROVED, one for PENDING, and a third for any other status.
			if (onduty.getPermissionStatus() == RequestStatusEnum.APPROVED) {
				textStatus.setTextColor(Color.parseColor("#03ba37"));
			} else if (onduty.getPermissionStatus() == RequestStatusEnum.PENDING) {
				textStatus.setTextColor(Color.parseColor("#edd136"));
			} else {
				textStatus.setTextColor(Color.parseColor("#d82708"));
			}

			textStatus.setText(onduty.getPermissionStatus().toString());
			// The hours are shown through the toString of the value returned by getHour.
			textHours.setText(onduty.getHour().toString());

			// A null or empty remark sets an empty string instead of keeping the layout's text.
			if (onduty.getRemarks() != null
					&& onduty.getRemarks().length() != 0) {
				textReason.setText(onduty.getRemarks()); 
			} else {
				textReason.setText("");
			}

		}
	}

	private void setUpView() {
		textOnDutyDate = (TextView) view.findViewById(R.id.textOnDutyDate);
		textonDtyStartTime = (TextView) view
				.findViewById(R.id.textonDtyStartTime);
		textonDtyEndTime = (TextView) view.findViewById(R.id.textonDtyEndTime);
		textStatus = (TextView) view.findViewById(R.id.textStatus);
		textHours = (TextView) view.findViewById(R.id.textHours);
		// The reason view is found under the id text_Reasons, the same id the leave screens use.
		textReason = (TextView) view.findViewById(R.id.text_Reasons);

	}

	/**
	 * The id travels in the arguments bundle, which survives re-creation of the fragment.
	 */
	public static OnDutyDetailsFragment createFragment(int ondutyId) {
		OnDutyDetailsFragment fragment = new OnDutyDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ONDUTY, ondutyId);
		fragment.setArguments(bundle);
		return fragment;
	}
}

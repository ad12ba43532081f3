/*
 * Shows one leave request on a read-only screen. createFragment puts the request id into the
 * arguments bundle, and onCreate reads it back and fetches the request through LeaveRequestService
 * before any view exists. onCreateView then inflates the layout, and onActivityCreated binds the
 * TextView fields and fills them from the fetched request. The request is held in lvRequest
 * between these lifecycle steps, so each fragment instance looks it up once, and the screen is
 * filled only once both the data and the layout are ready.
 */
package crystal.mobilewallet.olms.fragment.notification;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import crystal.mobilewallet.R;
import crystal.mobilewallet.olms.beans.ILeaveRequest;
import crystal.mobilewallet.olms.beans.LeaveDayTypeEnum;
import crystal.mobilewallet.olms.beans.LeaveType;
import crystal.mobilewallet.olms.beans.RequestStatusEnum;
import crystal.mobilewallet.olms.service.LeaveRequestService;
import crystal.mobilewallet.olms.service.LeaveTypeService;
import crystal.util.Constants;

public class LeaveDetailsFragment extends Fragment {

	/**
	 * Bundle key used both by createFragment to store the id and by onCreate to read it, so the
	 * two always match.
	 */
	private static final String LEAVE_ID = "leaveId";
	/**
	 * Stays 0 when the arguments lack the key, and the lookup in onCreate is then made with id 0.
	 */
	private int leaveId;
	/**
	 * Null when the service finds no request; loadViews then leaves every field as inflated.
	 */
	private ILeaveRequest lvRequest;

	private View view;

	private TextView text_LeaveType;

	private TextView text_FromDate;

	private TextView text_ToDate;

	private TextView text_LeaveDays;

	private TextView text_Status;

	private TextView text_Reasons;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The check lets onCreate run even when the fragment was built without createFragment and
		// so has no arguments.
		if (getArguments() != null && getArguments().containsKey(LEAVE_ID)) {
			leaveId = getArguments().getInt(LEAVE_ID);
		}
		LeaveRequestService requestService = new LeaveRequestService(
				getActivity());
		lvRequest = requestService.getLeaveDetails(getActivity(), leaveId);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.leave_detail_layout, container, false);
		return view;
	}

	private void setUpViews() {
		text_LeaveType = (TextView) view.findViewById(R.id.text_LeaveType);
		text_FromDate = (TextView) view.findViewById(R.id.text_FromDate);
		text_ToDate = (TextView) view.findViewById(R.id.text_ToDate);
		text_LeaveDays = (TextView) view.findViewById(R.id.text_LeaveDays);
		text_Status = (TextView) view.findViewById(R.id.text_Status);
		text_Reasons = (TextView) view.findViewById(R.id.text_Reasons);
	}

	/**
	 * This runs after onCreateView, so view is already inflated. setUpViews must come before
	 * loadViews because loadViews writes to the fields that setUpViews looks up.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpViews();
		loadViews();
	}

	private void loadViews() {
		if (lvRequest != null) {

			LeaveTypeService ltService = new LeaveTypeService(getActivity());

			// The leave type is fetched separately by its id. If it is not found, only the type
			// field stays unset and the rest of the screen is still filled.
			LeaveType leaveType = ltService.getLeaveType(null,
					lvRequest.getLeaveTypeId());

			if (leaveType != null)
				text_LeaveType.setText(leaveType.getLeaveDescription());

			LeaveDayTypeEnum fromDateTypeEnum = LeaveDayTypeEnum
					.getLeaveDayType(lvRequest.getFromDateType());
			// Builds a small HTML string of the formatted date followed by the day type in
			// brackets inside <i>, so that Html.fromHtml shows only the bracketed part in italics.
			String fromDate = Constants.MMM_DD_YYYY
					.format(lvRequest.getFromDate())
					+ "<i> ("
					+ fromDateTypeEnum.toString() + ")</i>";

			Log.v("HTML", fromDate);

			text_FromDate.setText(Html.fromHtml(fromDate));

			LeaveDayTypeEnum toDateTypeEnum = LeaveDayTypeEnum
					.getLeaveDayType(lvRequest.getToDateType());
			String toDate = Constants.MMM_DD_YYYY
					.format(lvRequest.getToDate())
					+ "<i> ("
					+ toDateTypeEnum.toString() + ")</i>";

			Log.v("HTML", toDate);

			text_ToDate.setText(Html.fromHtml(toDate));

			text_LeaveDays.setText(String.valueOf(lvRequest.getLeaveDays()));

			// Picks the status colour by comparing against the enum constants: one colour for
			// APPROVED, one for PENDING, and a third for every other status.
			if (lvRequest.getLeaveStatus() == RequestStatusEnum.APPROVED) {
				text_Status.setTextColor(Color.parseColor("#03ba37"));
			} else if (lvRequest.getLeaveStatus() == RequestStatusEnum.PENDING) {
				text_Status.setTextColor(Color.parseColor("#edd136"));
			} else {
				text_Status.setTextColor(Color.parseColor("#d82708"));
			}

			text_Status.setText(lvRequest.getLeaveStatus().toString().trim());

			// A null or empty reason sets the field to an empty string instead of leaving the
			// layout's text in place.
			if (lvRequest.getReasons() != null
					&& lvRequest.getReasons().length() != 0) {
				text_Reasons.setText(lvRequest.getReasons().toString().trim());
			} else {
				text_Reasons.setText("");
			}
		}
	}

	/**
	 * The id reaches onCreate through the arguments bundle, which the fragment keeps when it is
	 * re-created.
	 */
	public static LeaveDetailsFragment createFragment(int leaveId) {
		LeaveDetailsFragment fragment = new LeaveDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(LEAVE_ID, leaveId);
		fragment.setArguments(bundle);
		return fragment;
	}

}

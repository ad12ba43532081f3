/*
 * Shows one deviation request by reusing the leave-details layout and setting its title text.
 * createFragment stores the request id in the arguments, and onCreate fetches the request through
 * DeviationService. onCreateView inflates the layout, and onActivityCreated binds the views and
 * then fills them. The fetched request is kept in devRequest between these steps. When it is null,
 * the title and every field keep their layout text.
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
import crystal.mobilewallet.olms.beans.MyDeviationRequest;
import crystal.mobilewallet.olms.beans.RequestStatusEnum;
import crystal.mobilewallet.olms.service.DeviationService;
import crystal.util.Constants;

public class MyDeviationReqDetailsFragment extends Fragment {

	/**
	 * Only this class's createFragment and onCreate use this key, so the id written is the id read
	 * back.
	 */
	private static final String DEV_REQ_ID = "leaveId";
	/**
	 * Stays 0 when the arguments lack the key, and the deviation lookup is then made with id 0.
	 */
	private int devReqId;
	private MyDeviationRequest devRequest;

	private View view;

	private TextView text_LeaveType;

	private TextView text_FromDate;

	private TextView text_ToDate;

	private TextView text_LeaveDays;

	private TextView text_Status;

	private TextView text_Reasons;

	/**
	 * Unlike the leave screen, this fragment also looks up the title view so it can replace the
	 * heading text.
	 */
	private TextView textTitle;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null && getArguments().containsKey(DEV_REQ_ID)) {
			devReqId = getArguments().getInt(DEV_REQ_ID);
		}
		DeviationService requestService = new DeviationService(getActivity());
		devRequest = requestService.getDeviationReqDetails(getActivity(),
				devReqId);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.leave_detail_layout, container, false);
		return view;
	}

	private void setUpViews() {
		textTitle = (TextView) view.findViewById(R.id.textTitle);
		text_LeaveType = (TextView) view.findViewById(R.id.text_LeaveType);
		text_FromDate = (TextView) view.findViewById(R.id.text_FromDate);
		text_ToDate = (TextView) view.findViewById(R.id.text_ToDate);
		text_LeaveDays = (TextView) view.findViewById(R.id.text_LeaveDays);
		text_Status = (TextView) view.findViewById(R.id.text_Status);
		text_Reasons = (TextView) view.findViewById(R.id.text_Reasons);
	}

	/**
	 * The views are bound before loadViews runs, because loadViews writes to every field that
	 * setUpViews fills.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpViews();
		loadViews();
	}

	private void loadViews() {
		if (devRequest != null) {

			// The leave detail layout is reused; its fields show the deviation data
			textTitle.setText("Regularization ");
			// The slots are remapped: the deviation date goes in the type slot, the day status
			// name in the from slot, the leave day type in the to slot, and the deviation type in
			// the days slot.
			text_LeaveType.setText(Constants.MMM_DD_YYYY.format(devRequest
					.getDeviationDate()));

			text_FromDate.setText(devRequest.getDayStatusName().toString());

			text_ToDate.setText(devRequest.getLeaveDayType().toString());

			text_LeaveDays.setText(devRequest.getDeviationType());

			// Uses the same three-colour status scheme as the leave screen, with any status other
			// than APPROVED or PENDING getting the third colour.
			if (devRequest.getDeviationStatus() == RequestStatusEnum.APPROVED) {
				text_Status.setTextColor(Color.parseColor("#03ba37"));
			} else if (devRequest.getDeviationStatus() == RequestStatusEnum.PENDING) {
				text_Status.setTextColor(Color.parseColor("#edd136"));
			} else {
				text_Status.setTextColor(Color.parseColor("#d82708"));
			}

			text_Status.setText(devRequest.getDeviationStatus().toString()
					.trim());

			// Null or empty remarks clear the field. Otherwise the text is trimmed before it is
			// shown.
			if (devRequest.getRemarks() != null
					&& devRequest.getRemarks().length() != 0) {
				text_Reasons.setText(devRequest.getRemarks().toString().trim());
			} else {
				text_Reasons.setText("");
			}
		}
	}

	/**
	 * The int passed in is stored under DEV_REQ_ID and becomes devReqId in onCreate.
	 */
	public static MyDeviationReqDetailsFragment createFragment(int leaveId) {
		MyDeviationReqDetailsFragment fragment = new MyDeviationReqDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(DEV_REQ_ID, leaveId);
		fragment.setArguments(bundle);
		return fragment;
	}

}

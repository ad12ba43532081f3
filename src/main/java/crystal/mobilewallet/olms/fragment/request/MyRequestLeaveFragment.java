/*
 * Fills in the leave form for the logged-in employee: it inflates the layout into `view`, shows
 * who will approve the leave, and updates the balance and comp-off panels as the leave type
 * changes. On Apply it validates the form and submits it through LeaveRequestService with itself
 * as the listener. Both callbacks dismiss the progress dialog and report the outcome, and a
 * success closes the form once the user acknowledges it. requestCompleted lets onSave skip the
 * progress dialog when the callback already ran inside ApplyLeave.
 */
package crystal.mobilewallet.olms.fragment.request;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.olms.beans.LeaveDayTypeEnum;
import crystal.mobilewallet.olms.beans.LeaveType;
import crystal.mobilewallet.olms.beans.MyLeaveRequest;
import crystal.mobilewallet.olms.service.LeaveRequestService;
import crystal.mobilewallet.util.WalletContants;
import crystal.util.DialogHelper;
import crystal.webservice.IRequestListener;

import java.util.Date;

public class MyRequestLeaveFragment extends LeaveRequestFragment implements
		IRequestListener<MyLeaveRequest> {

	private TextView textManager;
	/**
	 * Read in onCreate and used later by setUpViews, which runs from onActivityCreated.
	 */
	private String ManagerName;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Login login = Login.getSingleton();
		if (login != null) {
			ManagerName = login.getManagerName();
			// With no manager assigned, the screen closes instead of allowing a request, once the
			// transaction that adds it has finished.
			if (ManagerName == null) {
				Toast.makeText(getActivity(),
						"Manager is not assigned to you", Toast.LENGTH_LONG)
						.show();
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						onCancel();
					}
				});
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_request_leave_layout, container,
				false);
		return view;
	}

	@Override
	protected void setUpViews() {
		super.setUpViews();
		textManager = (TextView) view.findViewById(R.id.textmanager);
		if (ManagerName != null) {
			String manager = "Your leave would be approved by " + "<b>"
					+ ManagerName + "</b>";
			textManager.setText(manager.length() > 0 ? Html.fromHtml(manager)
					: "-");
		}
	}

	@Override
	public void onRequestFailed(String message) {
		// Set before anything else so that onSave sees completion if this runs synchronously
		// inside ApplyLeave.
		requestCompleted = true;
		if (progressDialog != null)
			progressDialog.dismiss();

		progressDialog = null;
		// A detached fragment has no context for a dialog, so the result is dropped.
		if (getActivity() == null) {
			return;
		}
		DialogHelper.showDialog(getActivity(), "Apply Leave", message);
	}

	@Override
	public void onRequestCompleted(MyLeaveRequest leave) {
		requestCompleted = true;
		if (progressDialog != null)
			progressDialog.dismiss();

		progressDialog = null;
		if (getActivity() == null) {
			return;
		}

		DialogHelper.showDialog(getActivity(), "Apply Leave",
				"Leave applied successfully",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The form closes only after the user dismisses the success dialog.
						closeFragment();
					}
				});
	}

	@Override
	protected int getEmployeeId() {
		Login login = Login.getSingleton();
		// Falls back to 0 when no login is available.
		return login == null ? 0 : login.getEmployeeId();
	}

	@Override
	protected void onSave() {
		if (valid()) {
			Date fromDate = editStartDate.getDate();
			Date toDate = editEndDate.getDate();
			LeaveDayTypeEnum fromDateType = (LeaveDayTypeEnum) spinnerStartDateType
					.getSelectedItem();
			LeaveDayTypeEnum toDateType = (LeaveDayTypeEnum) spinnerEndDateType
					.getSelectedItem();
			LeaveType leaveType = (LeaveType) spinnerTypeOfLeaves
					.getSelectedItem();
			String remarks = editRemarks.getText().toString().trim();

			// Sends the picked comp-off entry id narrowed to int, or 0 when none is picked, which
			// covers other leave types and multiple-select mode.
			int i = selectedCompOff == null ? 0 : (int) selectedCompOff
					.getEntryId();
			int leaveTypeId = leaveType.getLeaveDefinitionId();
			// Reset before the call; a synchronous callback sets it back to true and no progress
			// dialog is then shown.
			requestCompleted = false;
			LeaveRequestService leaveService = new LeaveRequestService(
					getActivity());
			leaveService.ApplyLeave(fromDate, fromDateType.getKey(), toDate,
					toDateType.getKey(), leaveTypeId, remarks, i, this);
			Log.v("Apply Leave ", fromDate.toString());
			if (!requestCompleted) {
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(getActivity(), null,
							"Loading ...", true, false);
				}
				// Not cancelable, so the dialog stays until one of the callbacks dismisses it.
				progressDialog.setCanceledOnTouchOutside(false);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemSelected(parent, view, position, id);
		// Position 0 is the placeholder, so the balance panel is hidden there and also for types
		// without an opening balance. The balance texts are still filled even when the panel is
		// hidden.
		layoutbalanceLeave.setVisibility(position == 0 ? View.GONE
				: View.VISIBLE);
		LeaveType leaveType = leavetypeAdapter.getItem(position);
		if (leaveType.getLeaveDescription().equalsIgnoreCase(COMP_OFF)) {
			layoutCompOff.setVisibility(View.VISIBLE);
		} else {
			layoutCompOff.setVisibility(View.GONE);
		}
		if (!leaveType.isHasOpening()) {
			layoutbalanceLeave.setVisibility(View.GONE);
		}
		editOpening.setText(WalletContants.LEAVE_BALANCE_FORMATTER.format(leaveType
				.getOpeningBalance()));
		editCredit.setText(WalletContants.LEAVE_BALANCE_FORMATTER.format(leaveType
				.getCreditDays()));
		editBalance.setText(WalletContants.LEAVE_BALANCE_FORMATTER.format(leaveType
				.getClosingBalance()));
	}

}

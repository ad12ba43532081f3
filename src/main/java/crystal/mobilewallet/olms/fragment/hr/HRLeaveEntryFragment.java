/*
 * Lets an HR user enter a leave request for a chosen employee, reusing the inherited leave form
 * and adding an employee picker. Tapping the employee row swaps the form for an
 * EmployeeSearchFragment held by the child fragment manager. Picking a row calls setEmployee on
 * the parent, which stores the employee and swaps the form back. onSave checks that an employee is
 * chosen and the form is valid, then submits through LeaveRequestService with this fragment as
 * listener. The requestCompleted flag and progressDialog tie the loading dialog to
 * onRequestCompleted and onRequestFailed, and Back closes the picker before popping child entries.
 */
package crystal.mobilewallet.olms.fragment.hr;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import crystal.mobilewallet.IBackListener;
import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.Employee;
import crystal.mobilewallet.olms.beans.ILeaveRequest;
import crystal.mobilewallet.olms.beans.LeaveDayTypeEnum;
import crystal.mobilewallet.olms.beans.LeaveType;
import crystal.mobilewallet.olms.fragment.request.LeaveRequestFragment;
import crystal.mobilewallet.olms.service.LeaveRequestService;
import crystal.util.DialogHelper;
import crystal.webservice.IRequestListener;

import java.util.Date;

public class HRLeaveEntryFragment extends LeaveRequestFragment implements IRequestListener<ILeaveRequest>, IBackListener {
	private View layoutEmployeeList;
	private View layoutEmployee;
	private TextView textEmployeeName;
	private TextView textEmployeeCode;
	/**
	 * Null until setEmployee runs; getEmployeeId and onSave both use that null to tell that no
	 * employee has been picked.
	 */
	private Employee selectedEmployee;
	private View layoutLeaveRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.hr_request_leave_layout, container, false);
		return view;
	}

	@Override
	protected void setUpViews() {
		super.setUpViews();
		layoutLeaveRequest = view.findViewById(R.id.layoutLeaveRequest);

		layoutEmployeeList = view.findViewById(R.id.layoutEmployeeList);
		layoutEmployee = view.findViewById(R.id.layoutEmployee);
		textEmployeeName = (TextView) view.findViewById(R.id.textEmployeeName);
		textEmployeeCode = (TextView) view.findViewById(R.id.textEmployeeCode);
		// The form is shown first with the picker list hidden, and the placeholder name stays
		// until an employee is chosen.
		layoutEmployeeList.setVisibility(View.GONE);
		layoutLeaveRequest.setVisibility(View.VISIBLE);
		textEmployeeName.setText("-- SELECT --");
		textEmployeeCode.setText("");

		layoutEmployee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickEmployee();

			}
		});
		// The inherited balance panel is hidden in this HR flow.
		layoutbalanceLeave.setVisibility(View.GONE);
	}

	@Override
	protected int getEmployeeId() {
		// Returns -1 while nothing has been picked, so inherited callers get a number instead of
		// dereferencing a null employee.
		return selectedEmployee != null ? selectedEmployee.getEmployeeId() : -1;
	}

	@Override
	protected void onSave() {
		Date fromDate = editStartDate.getDate();
		Date toDate = editEndDate.getDate();
		LeaveDayTypeEnum fromDateType = (LeaveDayTypeEnum) spinnerStartDateType.getSelectedItem();
		LeaveDayTypeEnum toDateType = (LeaveDayTypeEnum) spinnerEndDateType.getSelectedItem();
		LeaveType leaveType = (LeaveType) spinnerTypeOfLeaves.getSelectedItem();
		String remarks = editRemarks.getText().toString().trim();
		// The employee check comes before valid() runs, so a missing employee stops the save with
		// only this toast.
		if (selectedEmployee == null) {
			showToast("Select an Employee");
			return;
		}
		if (valid()) {
			// No comp-off selection is sent as entry id 0; otherwise the long entry id is narrowed
			// to int.
			int compOffEntryId = selectedCompOff == null ? 0 : (int) selectedCompOff.getEntryId();
			int leaveTypeId = leaveType.getLeaveDefinitionId();
			// Reset before the call so that, if a listener method runs during ApplyLeaveHR itself,
			// requestCompleted is already true afterwards and no progress dialog is opened.
			requestCompleted = false;
			LeaveRequestService leaveService = new LeaveRequestService(getActivity());
			leaveService.ApplyLeaveHR(selectedEmployee.getEmployeeId(), fromDate, fromDateType.getKey(), toDate, toDateType.getKey(), leaveTypeId, remarks, compOffEntryId,
					this);
			if (!requestCompleted) {
				// An existing dialog is reused rather than stacking a second one.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(getActivity(), null, "Loading ...", true, false);
				}
				progressDialog.setCanceledOnTouchOutside(false);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		super.onItemSelected(parent, view, position, id);
		LeaveType leaveType = leavetypeAdapter.getItem(position);
		// The comp-off section appears only when the leave type's description matches "Comp off"
		// ignoring case, so "COMP OFF" also shows it.
		if (leaveType.getLeaveDescription().equalsIgnoreCase("Comp off"))
			layoutCompOff.setVisibility(View.VISIBLE);
		else
			layoutCompOff.setVisibility(View.GONE);
	}

	public void pickEmployee() {
		layoutEmployeeList.setVisibility(View.VISIBLE);
		layoutLeaveRequest.setVisibility(View.GONE);
		// Each tap builds a new search fragment that replaces whatever the list container held.
		showFragment(new EmployeeSearchFragment());
	}

	public void showFragment(Fragment fragment) {
		FragmentTransaction transactions = getChildFragmentManager().beginTransaction();
		// Replaced under the fragment's class name as tag; no back stack entry is added here.
		transactions.replace(R.id.layoutEmployeeList, fragment, fragment.getClass().getName());
		transactions.commit();
	}

	public void setEmployee(Employee selectedEmployee) {
		this.selectedEmployee = selectedEmployee;
		layoutEmployeeList.setVisibility(View.GONE);
		layoutLeaveRequest.setVisibility(View.VISIBLE);
		textEmployeeName.setText(selectedEmployee.getEmployeeName());
		textEmployeeCode.setText(selectedEmployee.getEmployeeCode());

	}

	private void showToast(String string) {
		Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequestCompleted(ILeaveRequest data) {
		// Marking completion lets onSave skip the dialog if this ran during the call, and clearing
		// the reference makes the next save create a fresh dialog.
		requestCompleted = true;
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
		DialogHelper.showDialog(getActivity(), "Apply Leave", "Leave applied successfully", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The fragment closes only after the user acknowledges the success dialog.
				closeFragment();
			}
		});
	}

	@Override
	public void onRequestFailed(String message) {
		requestCompleted = true;
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
		// On failure the form stays open with its entries, since closeFragment is not called.
		DialogHelper.showDialog(getActivity(), "Apply Leave", message);
	}

	@Override
	public boolean onBackPressed() {
		boolean handled = false;
		if (layoutEmployeeList != null && layoutEmployeeList.getVisibility() == View.VISIBLE) {
			// The picker is shown in place of the form, so Back returns to the form.
			layoutEmployeeList.setVisibility(View.GONE);
			layoutLeaveRequest.setVisibility(View.VISIBLE);
			return true;
		}
		FragmentManager manager = getChildFragmentManager();
		int count = manager.getBackStackEntryCount();
		// With zero or one child entry nothing is popped and false is returned, leaving Back to
		// the host.
		if (count > 1) {
			manager.popBackStack();
			handled = true;
		}
		return handled;
	}

	public static class EmployeeSearchFragment extends SearchEmployeeFragment {

		public HRLeaveEntryFragment getFragment() {
			// The cast holds because this fragment is added through HRLeaveEntryFragment's child
			// fragment manager, which makes that fragment its parent.
			HRLeaveEntryFragment fragment = (HRLeaveEntryFragment) getParentFragment();
			return fragment;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			adapter = new SearchAdapter(getActivity());
			editEmployee.setHint("Associate Name/Code");
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			super.onItemClick(parent, view, position, id);
			// The chosen employee goes back to the parent, which hides this list and restores the
			// form.
			Employee SelectedEmployee = (Employee) parent.getItemAtPosition(position);
			getFragment().setEmployee(SelectedEmployee);
		}

	}

}

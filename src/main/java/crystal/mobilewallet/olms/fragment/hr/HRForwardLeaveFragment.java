/*
 * Lets HR forward an employee's pending leave to a manager, using three nested screens hosted in
 * this fragment's child fragment manager. The first is an employee search. Picking an employee
 * opens that employee's leave calendar, which marks only PENDING requests. Tapping a marked day
 * lists its requests, and choosing one opens a manager search that sends the forward call. The
 * nested fragments and listeners share the static requestCompleted flag and progressDialog, so at
 * most one loading dialog is tracked. After a successful forward the back stack is emptied and the
 * employee search is shown again as the only entry.
 */
package crystal.mobilewallet.olms.fragment.hr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import crystal.base.Fragment;
import crystal.mobilewallet.BaseActivity;
import crystal.mobilewallet.IBackListener;
import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.Employee;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.olms.beans.ILeaveRequest;
import crystal.mobilewallet.olms.beans.LeaveDayTypeEnum;
import crystal.mobilewallet.olms.beans.LeaveType;
import crystal.mobilewallet.olms.beans.MyAggregateData;
import crystal.mobilewallet.olms.beans.RequestStatusEnum;
import crystal.mobilewallet.olms.fragment.mine.MyLeaveFragment;
import crystal.mobilewallet.olms.service.LeaveRequestService;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.util.DialogHelper;
import crystal.util.ViewHolderMap;
import crystal.webservice.IRequestListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HRForwardLeaveFragment extends Fragment implements IBackListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.hr_report_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The search is added only on first creation, because after a restore the child fragment
		// manager brings back its own stack and adding again would stack a duplicate.
		if (savedInstanceState == null) {
			showFragment(new PickEmployeeFragment());
		}
		setHasOptionsMenu(false);
	}

	/**
	 * Each call swaps the content of layoutHRReport, tags it with the child's class name and adds
	 * a back stack entry, so the first screen shown is always entry one.
	 */
	public void showFragment(android.support.v4.app.Fragment fragment) {
		FragmentTransaction transactions = getChildFragmentManager()
				.beginTransaction();
		transactions.replace(R.id.layoutHRReport, fragment, fragment.getClass()
				.getName());
		transactions.addToBackStack(getClass().getName() + "_"
				+ fragment.getClass().getName());
		transactions.commit();
	}

	private static final String EMPLOYEE_FRWD = "employee";
	private android.support.v4.app.Fragment fragment;
	private Bundle arguments;

	/**
	 * Set to false just before a load and to true in every listener callback, so onPageChange can
	 * skip the progress dialog when the service answered before control returned.
	 */
	public static boolean requestCompleted = false;
	public static Dialog progressDialog;

	/**
	 * The employee travels as a serializable argument under the "employee" key, which
	 * ForwardLeaveFragment.onCreate reads back.
	 */
	public void selectedEmployee(Employee selectedEmployee) {
		arguments = new Bundle();
		arguments.putSerializable(EMPLOYEE_FRWD, selectedEmployee);
		fragment = new ForwardLeaveFragment();
		fragment.setArguments(arguments);
		showFragment(fragment);
	}

	public void clearBackStack() {
		FragmentManager manager = getChildFragmentManager();
		// popBackStackImmediate updates the entry count on each pass, whereas the asynchronous
		// popBackStack would leave the count unchanged and this loop would never end.
		while (manager.getBackStackEntryCount() > 0) {
			manager.popBackStackImmediate();
		}
	}

	@Override
	public boolean onBackPressed() {
		boolean popped = true;
		FragmentManager manager = getChildFragmentManager();
		// The root entry (the employee search) is never popped; with one entry left this returns
		// false so the activity handles back itself.
		if (manager.getBackStackEntryCount() > 1) {
			manager.popBackStack();
		} else {
			popped = false;
		}
		return popped;
	}

	public static class PickEmployeeFragment extends SearchEmployeeFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Passes the "PendingLeave" filter string to the inherited search.
			setFilter("PendingLeave");
		}

		private HRForwardLeaveFragment getFragment() {
			return (HRForwardLeaveFragment) getParentFragment();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// adapter, editEmployee and list are inherited; they are set again after super so that
			// this class receives the row clicks.
			adapter = new SearchAdapter(getActivity());
			editEmployee.setHint("Associate Name/Code");
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Login login = Login.getSingleton();
			if (login != null) {
				Employee SelectedEmployee = (Employee) parent
						.getItemAtPosition(position);
				int managerId = login.getManagerId();
				int employeeId = SelectedEmployee.getEmployeeId();
				// A row whose employee id equals the logged-in user's manager id does nothing, and
				// with no login singleton no row click does anything.
				if (managerId != employeeId) {
					getFragment().selectedEmployee(SelectedEmployee);
				}
			}
		}
	}

	/*
	 * Forward a pending leave by an employee to manager
	 */

	public static class ForwardLeaveFragment extends MyLeaveFragment {
		Employee selectEmployee;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Depends on the arguments set in selectedEmployee; the employee name is copied into
			// the inherited empName before getEmployeeName runs.
			selectEmployee = (Employee) getArguments().getSerializable(
					EMPLOYEE_FRWD);
			empName = selectEmployee.getEmployeeName();
			getEmployeeName();
			setHasOptionsMenu(false);
			BaseActivity activity = (BaseActivity) getActivity();
			activity.getSupportActionBar().setTitle("Leave ");

		}

		@Override
		public void showTextLastSync(View view) {
			super.showTextLastSync(view);
			// The last-sync text is hidden because this calendar loads from the service per page
			// rather than from a sync.
			textLastSync.setVisibility(View.GONE);
		}

		/**
		 * Builds the rows of the day's request list in the selection dialog, in the same order as
		 * the list passed in.
		 */
		public class Adapter extends BaseAdapter {
			private List<ILeaveRequest> lvRequests;
			private LayoutInflater inflater;

			public Adapter(List<ILeaveRequest> lvRequests) {
				this.lvRequests = lvRequests;
				this.inflater = LayoutInflater.from(getActivity());
			}

			public int getCount() {
				return (this.lvRequests.size());
			}

			public Object getItem(int position) {
				return (this.lvRequests.get(position));
			}

			public long getItemId(int position) {
				return position;
			}

			@Override
			public boolean isEnabled(int position) {
				return true;
			}

			public View getView(int position, View convertView, ViewGroup parent) {

				if (convertView == null) {
					convertView = this.inflater.inflate(
							R.layout.my_leave_list_item, parent, false);
				}
				ILeaveRequest lvRequest = lvRequests.get(position);
				LeaveType leaveType = lvRequest.getLeaveType();
				ViewHolderMap viewHolderMap = ViewHolderMap
						.getViewHolder(convertView);
				if (leaveType == null) {
					viewHolderMap.getTextView(R.id.text_LeaveType).setText(
							"unknown");
				} else {
					viewHolderMap
							.getTextView(R.id.text_LeaveType)
							.setText(leaveType.getLeaveDescription().toString());
				}
				LeaveDayTypeEnum fromLeaveDayType = LeaveDayTypeEnum
						.getLeaveDayType(lvRequest.getFromDateType());
				// The day type is appended in italics and rendered with Html.fromHtml, e.g. a date
				// followed by an italic "(FULL)"-style label taken from LeaveDayTypeEnum.
				String from = Constants.MMM_DD_YYYY.format(lvRequest
						.getFromDate())
						+ "<i> (" + fromLeaveDayType.toString() + ")</i>";
				Log.v("HTML", from);
				viewHolderMap.getTextView(R.id.text_FromDate).setText(
						Html.fromHtml(from));
				LeaveDayTypeEnum toLeaveDayType = LeaveDayTypeEnum
						.getLeaveDayType(lvRequest.getToDateType());
				String to = Constants.MMM_DD_YYYY.format(lvRequest.getToDate())
						+ "<i> (" + toLeaveDayType.toString() + ")</i>";
				Log.v("HTML", to);
				viewHolderMap.getTextView(R.id.text_ToDate).setText(
						Html.fromHtml(to));
				viewHolderMap.getTextView(R.id.text_LeaveDays).setText(
						String.valueOf(lvRequest.getLeaveDays()));
				viewHolderMap.getTextView(R.id.text_Status).setText(
						lvRequest.getLeaveStatus().toString().trim());
				// The reasons block is hidden for null or empty reasons, and shown again
				// otherwise, because recycled rows may carry the previous state.
				if (lvRequest.getReasons() == null
						|| lvRequest.getReasons().length() == 0) {
					viewHolderMap.getView(R.id.layourReasons).setVisibility(
							View.GONE);
				} else {
					viewHolderMap.getView(R.id.layourReasons).setVisibility(
							View.VISIBLE);
					viewHolderMap.getTextView(R.id.text_Reasons).setText(
							lvRequest.getReasons().toString().trim());

				}

				// Rows alternate colours, so positions 0, 2, 4 get the even colour and 1, 3 the
				// odd one.
				if (position % 2 == 0) {
					convertView.setBackgroundColor(getResources().getColor(
							R.color.even_list_color));
				} else {
					convertView.setBackgroundColor(getResources().getColor(
							R.color.odd_list_color));
				}
				return convertView;
			}
		}

		@Override
		public void onPageChange(Calendar calendar) {
			// Pages that start after today load nothing. The range starts at
			// MyAggregateData.getFromDate(calendar) and ends 41 days after the page calendar
			// itself; for example, March 1 gives a toDate of April 11. The calendar passed in is
			// mutated by the add.
			if (!calendar.getTime().after(DateTimeHelper.getTodayDate())) {
				Date fromDate = MyAggregateData.getFromDate(calendar);
				calendar.add(Calendar.DATE, 41);
				Date toDate = calendar.getTime();
				// If the listener fires inside getMyLeaveDataInRange, requestCompleted is already
				// true on return and no dialog is opened. A false return from the service also
				// opens none.
				requestCompleted = false;
				int employeeId = selectEmployee.getEmployeeId();
				if (service.getMyLeaveDataInRange(employeeId, fromDate, toDate,
						listener)) {
					if (!requestCompleted) {
						if (progressDialog == null) {
							progressDialog = ProgressDialog.show(
									getActivity(), null, "Loading...", true,
									true);
						}
						progressDialog.setCanceledOnTouchOutside(true);
					}
				}
			}
		}

		private IRequestListener<List<ILeaveRequest>> listener = new IRequestListener<List<ILeaveRequest>>() {

			@Override
			public void onRequestFailed(String message) {
				requestCompleted = true;
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				DialogHelper.showDialog(getActivity(), null, message);

			}

			@Override
			public void onRequestCompleted(List<ILeaveRequest> data) {
				requestCompleted = true;
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				// Each PENDING request is added to the bucket of every day from its fromDate to
				// its toDate inclusive, keyed by the day's millisecond time. For example, a
				// request from Mar 3 to Mar 5 lands in three buckets, and a second request on Mar
				// 4 shares that day's list. A toDate before fromDate yields no buckets.
				HashMap<Long, List<ILeaveRequest>> buckets = new HashMap<Long, List<ILeaveRequest>>();
				Calendar calendar = Calendar.getInstance();
				for (ILeaveRequest request : data) {
					if (request.getLeaveStatus() == RequestStatusEnum.PENDING) {
						calendar.setTime(request.getFromDate());
						while (!calendar.getTime().after(request.getToDate())) {
							Date date = calendar.getTime();
							List<ILeaveRequest> bucket = buckets.get(date
									.getTime());
							if (bucket == null) {
								bucket = new ArrayList<ILeaveRequest>();
								buckets.put(date.getTime(), bucket);
							}
							bucket.add(request);
							calendar.add(Calendar.DATE, 1);
						}
					}

				}
				// Each day's list is stored in the calendar cache, and invalidate redraws the view
				// so that onDateClicked can read the lists back.
				for (Map.Entry<Long, List<ILeaveRequest>> bucket : buckets
						.entrySet()) {
					calendarView.putCache(new Date(bucket.getKey()),
							bucket.getValue());
				}
				calendarView.invalidate();
			}

		};

		@Override
		public void onDateClicked(Date date) {
			// The cache holds the ArrayList built in onRequestCompleted; days with no list or an
			// empty list do nothing on click.
			final ArrayList<ILeaveRequest> lvRequests = (ArrayList<ILeaveRequest>) calendarView
					.getCache(date);

			if (lvRequests != null && lvRequests.size() > 0) {
				Adapter adapter = new Adapter(lvRequests);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("Select a Leave");
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

					ILeaveRequest forwardLeave;

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row index, matching lvRequests because the adapter
						// shows the list in order; the leave id is narrowed to int to fit the
						// argument bundle.
						forwardLeave = lvRequests.get(which);
						int leaveId = (int) forwardLeave.getLeaveId();
						getFragment().showFragment(
								PickManagerFragment.createFragment(leaveId));
						dialog.dismiss();
					}
				});
				// setCancelable(false) means the dialog closes only through this button or by
				// choosing a row.
				builder.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				builder.setCancelable(false);
				builder.show();

			}
		}

		public HRForwardLeaveFragment getFragment() {
			return (HRForwardLeaveFragment) getParentFragment();
		}
	}

	/*
	 * Select a manager to forward the leave
	 */
	public static class PickManagerFragment extends SearchEmployeeFragment {

		private static final String ID = "Id";

		private int leaveId;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// leaveId stays 0 when no arguments are given; createFragment always supplies it.
			if (getArguments() != null && getArguments().containsKey(ID)) {
				leaveId = getArguments().getInt(ID);
			}
			setOnlyManager(true);
		}

		boolean managerOnly = false;

		final HRForwardLeaveFragment getFragment() {
			return (HRForwardLeaveFragment) getParentFragment();
		}

		/**
		 * On success a confirmation dialog is shown, and its button clears the whole child stack
		 * and shows a fresh employee search, so the stack again holds exactly one entry.
		 */
		private IRequestListener<Boolean> listener = new IRequestListener<Boolean>() {

			@Override
			public void onRequestFailed(String message) {
				requestCompleted = true;
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				DialogHelper.showDialog(getActivity(), null, message);
			}

			@Override
			public void onRequestCompleted(Boolean succeeded) {
				requestCompleted = true;
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				DialogHelper.showDialog(getActivity(), null,
						"Leave Forwarded successfully",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								getFragment().clearBackStack();
								getFragment().showFragment(
										new PickEmployeeFragment());
							}
						});
			}
		};

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Unlike the employee search, there is no login check here. An open progress dialog is
			// reused, and a new LeaveRequestService is created for each click.
			Employee SelectedManager = (Employee) parent
					.getItemAtPosition(position);
			int managerId = SelectedManager.getEmployeeId();
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(), null,
						"Loading...", true, true);
			}
			progressDialog.setCanceledOnTouchOutside(true);
			LeaveRequestService service = new LeaveRequestService(getActivity());
			service.ForwardLeave(leaveId, managerId, listener);
		}

		/**
		 * Stores the leave id under the "Id" key so that onCreate can read it after the fragment
		 * is recreated.
		 */
		public static PickManagerFragment createFragment(int leaveId) {
			PickManagerFragment fragment = new PickManagerFragment();
			Bundle bundle = new Bundle();
			bundle.putInt(ID, leaveId);
			fragment.setArguments(bundle);
			return fragment;
		}
	}
}

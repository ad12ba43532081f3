/*
 * Builds a leave-request form. setUpViews runs from onActivityCreated, so a subclass must assign
 * `view` before then. It binds the widgets, fills the leave-type spinner with a placeholder at
 * position 0 and both day-type spinners from LeaveDayTypeEnum, and wires Apply to the abstract
 * onSave and Cancel to onCancel. Comp-off entries for the chosen start date are fetched through
 * LeaveRequestService, cached in compOffEntries and shown in a dialog backed by the inner Adapter,
 * which appends a total row. Changing the start date clears that cache and the selection, and
 * valid() checks the form before a subclass submits it.
 */
package crystal.mobilewallet.olms.fragment.request;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import crystal.base.Fragment;
import crystal.mobilewallet.BaseActivity;
import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.olms.beans.CompOffEntry;
import crystal.mobilewallet.olms.beans.LeaveDayTypeEnum;
import crystal.mobilewallet.olms.beans.LeaveType;
import crystal.mobilewallet.olms.service.LeaveRequestService;
import crystal.mobilewallet.olms.service.LeaveTypeService;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.util.DialogHelper;
import crystal.util.ViewHolderMap;
import crystal.views.DatePickerButton;
import crystal.webservice.IRequestListener;

import java.util.Date;
import java.util.List;

public abstract class LeaveRequestFragment
		extends Fragment
		implements
			AdapterView.OnItemSelectedListener {

	/**
	 * Compared case-insensitively with a leave type's description to recognise the comp-off leave
	 * type; also used as the title of the comp-off error dialog.
	 */
	protected static final String COMP_OFF = "Comp off";

	/**
	 * Only declared here; subclasses set it from their request callbacks to tell whether a request
	 * has already finished.
	 */
	protected boolean requestCompleted;

	protected Spinner spinnerStartDateType;

	protected Spinner spinnerEndDateType;

	protected Spinner spinnerTypeOfLeaves;

	protected DatePickerButton editStartDate;

	protected DatePickerButton editEndDate;

	protected EditText editRemarks;

	protected EditText editCompOff;

	protected TextView editOpening;

	protected TextView editCredit;

	protected TextView editBalance;

	protected View layoutbalanceLeave;
	protected View layoutCompOff;

	protected LeaveTypeService leaveTypeService;

	protected ArrayAdapter<LeaveType> leavetypeAdapter;

	protected ArrayAdapter<LeaveDayTypeEnum> fromDayTypeAdapter;

	protected ArrayAdapter<LeaveDayTypeEnum> toDayTypeAdapter;

	protected View view;

	protected ProgressDialog progressDialog;

	/**
	 * Null means no entries are loaded for the current start date, so the next tap on editCompOff
	 * fetches them; otherwise the cached list is shown again.
	 */
	protected List<CompOffEntry> compOffEntries = null;

	/**
	 * Placeholder with id -1 that is inserted at position 0 of the leave-type list; valid()
	 * rejects the form while it is selected.
	 */
	protected static final LeaveType SELECT_LEAVE_TYPE = new LeaveType(-1, "",
			false, "-- Select --", 0, 0, 0, 0, false);

	/**
	 * Set only by a tap in the single-select comp-off dialog, and cleared whenever the start date
	 * changes.
	 */
	protected CompOffEntry selectedCompOff;
	/**
	 * True when the login setting "CompOffMultipleEnable" equals "Yes", ignoring case; in that
	 * mode the comp-off dialog only lists entries and nothing can be picked from it.
	 */
	protected boolean CompOffMultipleEnable;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpViews();

	}

	protected void setUpViews() {

		CompOffMultipleEnable = "Yes".equalsIgnoreCase(Login.getSingleton()
				.getSettings("CompOffMultipleEnable"));

		spinnerTypeOfLeaves = (Spinner) view
				.findViewById(R.id.spinnerTypeOfLeaves);
		editStartDate = (DatePickerButton) view
				.findViewById(R.id.editStartDate);
		editEndDate = (DatePickerButton) view.findViewById(R.id.editEndDate);

		spinnerStartDateType = (Spinner) view
				.findViewById(R.id.spinnerStartDateType);
		spinnerEndDateType = (Spinner) view
				.findViewById(R.id.spinnerEndDateType);

		editRemarks = (EditText) view.findViewById(R.id.editRemarks);

		editOpening = (TextView) view.findViewById(R.id.editOpening);
		editCredit = (TextView) view.findViewById(R.id.editCredit);
		editBalance = (TextView) view.findViewById(R.id.editBalance);

		layoutbalanceLeave = view.findViewById(R.id.layoutbalanceLeave);
		layoutCompOff = view.findViewById(R.id.layoutCompOff);
		
		leaveTypeService = new LeaveTypeService(getActivity());

		List<LeaveType> leaveTypes = leaveTypeService.getLeaveTypes();
		// Adds to the list returned by the service, so that list must be modifiable, otherwise add
		// throws UnsupportedOperationException.
		leaveTypes.add(0, SELECT_LEAVE_TYPE);
		leavetypeAdapter = new ArrayAdapter<LeaveType>(getActivity(),
				R.layout.drop_down_selected_item, leaveTypes);
		leavetypeAdapter.setDropDownViewResource(R.layout.drop_down_item);
		spinnerTypeOfLeaves.setAdapter(leavetypeAdapter);

		fromDayTypeAdapter = new ArrayAdapter<LeaveDayTypeEnum>(getActivity(),
				R.layout.drop_down_selected_item, LeaveDayTypeEnum.values());
		fromDayTypeAdapter.setDropDownViewResource(R.layout.drop_down_item);
		spinnerStartDateType.setAdapter(fromDayTypeAdapter);
		// Default day type is chosen by position, so it depends on the declaration order of
		// LeaveDayTypeEnum.
		spinnerStartDateType.setSelection(2);

		toDayTypeAdapter = new ArrayAdapter<LeaveDayTypeEnum>(getActivity(),
				R.layout.drop_down_selected_item, LeaveDayTypeEnum.values());
		toDayTypeAdapter.setDropDownViewResource(R.layout.drop_down_item);
		spinnerEndDateType.setAdapter(toDayTypeAdapter);
		spinnerEndDateType.setSelection(2);

		view.findViewById(R.id.buttonApply).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onSave();
					}
				});
		view.findViewById(R.id.buttonCancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onCancel();
					}
				});
		editCompOff = (EditText) view.findViewById(R.id.editCompOff);
		
		// The field is made non-editable (no key listener, not focusable in touch mode) so that a
		// tap acts like a button; single-select mode shows a calendar icon and multiple mode shows
		// a hint instead.
		editCompOff.setClickable(true);
		if (!CompOffMultipleEnable) {
			editCompOff.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_calendar, 0);
		} else {
			editCompOff.setHint("View Compoff");
		}
		editCompOff.setFocusableInTouchMode(false);
		editCompOff.setKeyListener(null);
		editCompOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap loads entries from the service; later taps reuse the cache until
				// the start date changes.
				if (compOffEntries != null) {
					showCompOffDialog();
				} else {
					loadCompOff(getEmployeeId());
				}
			}
		});

		editStartDate
				.setOnDateChangedListener(new DatePickerButton.OnDateChangedListener() {
					@Override
					public void onDateChanged(Date date) {
						// Keeps the end date on or after the start date; for example, moving the
						// start to the 10th while the end is the 5th sets the end to the 10th.
						Date fromDate = editStartDate.getDate();
						Date toDate = editEndDate.getDate();

						if (toDate == null) {
							editEndDate.setDate(fromDate);
						} else {
							if (toDate.before(fromDate)) {
								editEndDate.setDate(fromDate);
							}
						}
						// Comp-off entries are fetched for a specific start date, so the cache and
						// any picked entry become stale here.
						compOffEntries = null;
						selectedCompOff = null;
						editCompOff.setText("");
					}
				});

		spinnerTypeOfLeaves.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	protected abstract int getEmployeeId();

	protected abstract void onSave();

	/**
	 * Requires a start date. Startdate is captured so the response can be checked against the date
	 * still shown when it arrives.
	 */
	protected void loadCompOff(int employeeId) {
		final Date Startdate = editStartDate.getDate();
		if (Startdate == null) {
			showToast("Enter a FromDate");
		} else {

			// Reuses an existing progress dialog, so a second tap during a load does not stack
			// dialogs.
			if (progressDialog == null) {
				progressDialog = ProgressDialog
						.show(getActivity(), null, "Loading Compoff...", true,
								true);
			}
			progressDialog.setCanceledOnTouchOutside(true);

			LeaveRequestService leaveService = new LeaveRequestService(
					getActivity());
			leaveService.GetCompOffDays(employeeId, Startdate,
					new IRequestListener<List<CompOffEntry>>() {

						@Override
						public void onRequestFailed(String message) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							progressDialog = null;
							// On failure compOffEntries stays null, so the next tap retries the
							// load.
							if (getActivity() != null) {
								DialogHelper.showDialog(getActivity(), COMP_OFF,
										message);
							}

						}

						@Override
						public void onRequestCompleted(List<CompOffEntry> data) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							progressDialog = null;
							// Drops the result if the fragment has been detached or the start date
							// changed while loading; the cache then stays null and the next tap
							// reloads.
							if (getActivity() == null || !Startdate.equals(editStartDate.getDate())) {
								return;
							}
							compOffEntries = data;
							showCompOffDialog();
						}
					});

		}
	}

	/**
	 * Expects compOffEntries to be non-null. In multiple mode the adapter gets no click listener
	 * and every row is disabled, so the list is informational only. In single mode a tap stores
	 * the entry and shows its start date; the total row is disabled, so `which` always indexes a
	 * real entry.
	 */
	private void showCompOffDialog() {
		if (compOffEntries.size() == 0) {
			showToast("You don't have any comp off");
		} else {
			Adapter adapter = new Adapter(compOffEntries);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			if (CompOffMultipleEnable) {
				builder.setAdapter(adapter, null);
			} else {
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedCompOff = compOffEntries.get(which);
						editCompOff.setText(DateTimeHelper.DateFormat
								.format(selectedCompOff.getStartDays()));
					}
				});
			}
			builder.setNegativeButton("Cancel", null);
			// Not dismissable by back or an outside tap; only Cancel or a pick closes it.
			builder.setCancelable(false);
			builder.show();
		}
	}

	private void showToast(String string) {
		Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Checks run in order, and the first one that fails shows a toast and returns false. The
	 * day-type rules let a FIRST_HALF start pass only when the end is also FIRST_HALF on the same
	 * date. For example, FIRST_HALF on the 3rd to FIRST_HALF on the 4th is rejected with "Select
	 * full day in from date instead of first half". A SECOND_HALF start is rejected when the end
	 * spinner is at position 0.
	 */
	protected boolean valid() {
		boolean z = false;

		Date fromDate = editStartDate.getDate();
		Date toDate = editEndDate.getDate();

		LeaveDayTypeEnum fromDateType = (LeaveDayTypeEnum) spinnerStartDateType
				.getSelectedItem();
		LeaveDayTypeEnum toDateType = (LeaveDayTypeEnum) spinnerEndDateType
				.getSelectedItem();

		LeaveType leaveType = (LeaveType) spinnerTypeOfLeaves
				.getSelectedItem();
		if (leaveType.equals(SELECT_LEAVE_TYPE)) {
			showToast("Select the leave type");
		} else if (fromDate == null) {
			showToast("Enter from date");
		} else if (toDate == null) {
			showToast("Enter to date");
		} else if (fromDate.after(toDate)) {
			showToast("From date should be less than To date");
		}

		else if (fromDateType == LeaveDayTypeEnum.FIRST_HALF
				&& toDateType == LeaveDayTypeEnum.SECOND_HALF) {

			if (fromDate.equals(toDate)) {
				showToast("Invalid. Single date cannot have different day type");

			} else {
				showToast("Select full day in from date instead of first half");
			}
		}

		else if (fromDateType == LeaveDayTypeEnum.FIRST_HALF
				&& toDateType != LeaveDayTypeEnum.FIRST_HALF) {

			if (fromDate.equals(toDate)) {
				showToast("Invalid. Single date cannot have different day type");

			} else {
				showToast("Select full day in from date instead of first half");
			}
		}

		else if (fromDateType == LeaveDayTypeEnum.FIRST_HALF
				&& toDateType == LeaveDayTypeEnum.FIRST_HALF
				&& !fromDate.equals(toDate)) {

			showToast("Select full day in from date instead of first half");

		}

		else if (fromDateType == LeaveDayTypeEnum.SECOND_HALF
				&& spinnerEndDateType.getSelectedItemPosition() == 0) {

			if (fromDate.equals(toDate)) {
				showToast("Invalid,Single Date cannot have different day type");
			} else {
				showToast("Verify the selections");
			}

		} else {
			// In single-select mode a comp-off leave needs a picked entry whose start date is
			// strictly before the from date; an entry on the 5th with a from date of the 5th is
			// rejected.
			if (!CompOffMultipleEnable)
				if (leaveType.getLeaveDescription().equalsIgnoreCase(COMP_OFF)) {
					if (selectedCompOff == null) {
						showToast("Select a CompOff date");
						return z;
					} else if (!selectedCompOff.getStartDays().before(fromDate)) {
						showToast("From date should be greater than Start date");
						return z;
					}
				}
			z = true;
		}

		return z;
	}

	protected void onCancel() {
		closeFragment();
	}

	/**
	 * Casts the host to BaseActivity, so any other host activity throws ClassCastException; the
	 * sliding pane is opened before this fragment is removed.
	 */
	protected void closeFragment() {
		BaseActivity activity = (BaseActivity) getActivity();
		activity.openSlidingPane();
		activity.removeFragment(this);

	}

	/**
	 * Lists one row per comp-off entry followed by one total row. The total is summed from
	 * getDays() once in the constructor, so later changes to the list are not reflected in it.
	 */
	public class Adapter
			extends
				BaseAdapter {

		private List<CompOffEntry> compOff;

		private double total;

		private LayoutInflater inflater;

		public Adapter(List<CompOffEntry> comp) {
			compOff = comp;
			inflater = LayoutInflater.from(getActivity());
			total = 0;
			for (CompOffEntry compOffEntry : comp) {

				total = total + compOffEntry.getDays();
			}
		}

		@Override
		public int getCount() {

			// The extra position is the trailing total row.
			return compOff.size() + 1;
		}

		@Override
		public CompOffEntry getItem(int position) {

			// Null marks the total row; getItemViewType and getView both rely on this.
			return position < compOff.size() ? compOff.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Multiple mode disables every row; single mode disables only the total row, so it
			// cannot be picked.
			return CompOffMultipleEnable ? false : position < compOff.size();
		}

		@Override
		public int getViewTypeCount() {

			// Separate view types stop a recycled total row, whose text was made bold, from being
			// reused for an entry row that never resets its typeface.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position) != null ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.compoff_list_item,
						parent, false);
			}
			CompOffEntry compOffEntry = getItem(position);
			ViewHolderMap viewHolderMap = ViewHolderMap
					.getViewHolder(convertView);

			if (compOffEntry != null) {

				viewHolderMap.getTextView(R.id.textCompStrtDate).setText(
						Constants.DATE_FORMAT.format(compOffEntry.getStartDays()));
				viewHolderMap.getTextView(R.id.textCompDays).setText(
						compOffEntry.getDays() + "");
				// Rows alternate colours by position parity; the total row keeps whatever
				// background its layout has.
				if (position % 2 == 0) {
					convertView.setBackgroundColor(getResources().getColor(
							R.color.even_list_color));
				} else {
					convertView.setBackgroundColor(getResources().getColor(
							R.color.odd_list_color));
				}

			} else {
				viewHolderMap.getTextView(R.id.textCompStrtDate).setText(
						"Total");
				viewHolderMap.getTextView(R.id.textCompDays)
						.setText(total + "");
				viewHolderMap.getTextView(R.id.textCompStrtDate).setTypeface(
						Typeface.DEFAULT_BOLD);
				viewHolderMap.getTextView(R.id.textCompDays).setTypeface(
						Typeface.DEFAULT_BOLD);

			}
			return convertView;
		}
	}

}

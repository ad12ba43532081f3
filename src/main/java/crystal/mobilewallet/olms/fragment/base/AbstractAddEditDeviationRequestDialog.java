/*
 * Builds and runs an alert dialog for regularizing one day's attendance deviation. The user picks
 * a day status, a "taken as" portion of the day, optionally a comp-off entry, and a reason, and
 * the request is then sent. showDialog must be called first, because it stores the fragment and
 * creates the spinners and fields that the selection listener, validation, comp-off loading and
 * submission all read. Validation gates submission. submitRequest derives shift times and the
 * deviation type from the aggregate data and passes them to submitDeviationRequest, which each
 * nested subclass routes to a different DeviationService call. The dialog object itself listens
 * both for the submission result and for its day-status spinner.
 */
package crystal.mobilewallet.olms.fragment.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.olms.beans.CompOffEntry;
import crystal.mobilewallet.olms.beans.DRequestTypeEnum;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.beans.LeaveDayTypeEnum;
import crystal.mobilewallet.olms.beans.LeaveType;
import crystal.mobilewallet.olms.service.DeviationService;
import crystal.mobilewallet.olms.service.LeaveRequestService;
import crystal.mobilewallet.olms.service.LeaveTypeService;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.util.DialogHelper;
import crystal.util.ViewHolderMap;
import crystal.webservice.IRequestListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Extends ContextWrapper so resources and the inner adapter work through the supplied context.
 * Subclasses supply only the submit call and the employee id used when fetching comp-off days.
 */
public abstract class AbstractAddEditDeviationRequestDialog extends ContextWrapper implements IRequestListener<IAggregateData>, AdapterView.OnItemSelectedListener {
	
	/**
	 * Submits for the signed-in user, and fetches comp-off days with employee id 0.
	 */
	public static class DeviationRequestDialog extends AbstractAddEditDeviationRequestDialog{

		public DeviationRequestDialog(Context base, IAggregateData data) {
			super(base, data);

		}

		@Override
		protected void submitDeviationRequest(Date date, String dayStatus, String leaveStatus, Date startTime, Date endTime, String deviationType, String reason, int compOffId, IRequestListener<IAggregateData> listener) {
			deviationService.DeviationRequest(date, dayStatus, leaveStatus, startTime, endTime, deviationType, reason, compOffId, listener);
		}

		@Override
		protected void loadCompOff() {
			loadCompOff(0, getData());
		}
	}
	
	/**
	 * Submits on behalf of the stored employee through the manager call, and fetches that
	 * employee's comp-off days.
	 */
	public static class DeviationRequestManagerDialog extends AbstractAddEditDeviationRequestDialog{
		private int employeeId;

		public DeviationRequestManagerDialog(Context base, int EmployeeId, IAggregateData data) {
			super(base, data);
			employeeId = EmployeeId;

		}

		@Override
		protected void submitDeviationRequest(Date date, String dayStatus, String leaveStatus, Date startTime, Date endTime, String deviationType, String reason, int compOffId, IRequestListener<IAggregateData> listener) {
			deviationService.DeviationRequestByManager(employeeId, date, dayStatus, leaveStatus, startTime, endTime, deviationType, reason, compOffId, listener);
		}

		@Override
		protected void loadCompOff() {
			loadCompOff(employeeId, getData());
		}
	}
	
	/**
	 * Same as the manager variant, but submits through the HR call.
	 */
	public static class DeviationRequestHRDialog extends AbstractAddEditDeviationRequestDialog{
		private int employeeId;
		
		public DeviationRequestHRDialog(Context base, int EmployeeId, IAggregateData data) {
			super(base, data);
			employeeId = EmployeeId;

		}

		@Override
		protected void submitDeviationRequest(Date date, String dayStatus, String leaveStatus, Date startTime, Date endTime, String deviationType, String reason, int compOffId, IRequestListener<IAggregateData> listener) {
			deviationService.DeviationRequestByHR(employeeId, date, dayStatus, leaveStatus, startTime, endTime, deviationType, reason, compOffId, listener);
		}

		@Override
		protected void loadCompOff() {
			loadCompOff(employeeId, getData());
		}
	}
	
	
	/**
	 * A non-static inner class, so it can use the enclosing dialog's context and resources. Each
	 * row shows a comp-off entry's start date and day count, with alternating background colours;
	 * even positions, including row 0, get the even colour.
	 */
	public class Adapter extends BaseAdapter{
		private List<CompOffEntry> compOff;
		private LayoutInflater inflater;
		
		public Adapter(List<CompOffEntry> comp) {
			compOff = comp;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return compOff.size();
		}

		@Override
		public Object getItem(int position) {
			return compOff.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Android may pass a recycled row, so a new one is inflated only when none is given.
			// Every field and the background are then set below, so values from an earlier row
			// never remain.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.compoff_list_item, parent, false);
			}
			CompOffEntry compOffEntry = compOff.get(position);
			ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
			viewHolderMap.getTextView(R.id.textCompStrtDate).setText(crystal.util.Constants.DATE_FORMAT.format(compOffEntry.getStartDays()));
			viewHolderMap.getTextView(R.id.textCompDays).setText(compOffEntry.getDays() + "");
			if(position % 2 == 0){
				convertView.setBackgroundColor(getResources().getColor(R.color.even_list_color));
			}else{
				convertView.setBackgroundColor(getResources().getColor(R.color.odd_list_color));
			}
			return convertView;
		}
		
	}
	
	/**
	 * Pseudo leave types with negative ids that are either prepended to or used instead of the
	 * service list. isValid compares against them by reference, so these exact instances must be
	 * the ones placed in the spinner.
	 */
	public static final LeaveType PRESENT = new LeaveType(-1, "Present", false, "Present", 0, 0, 0, 0, false); 
	public static final LeaveType LEAVE = new LeaveType(-2, "Leave", false, "Leave", 0, 0, 0, 0, false);
	public static final LeaveType PUNCH = new LeaveType(-3, "Punch", false, "Punch", 0, 0, 0, 0, false);
	/**
	 * Matched case-insensitively against a leave type's description to decide whether comp-off
	 * selection is shown and required.
	 */
	protected static final String COMP_OFF = "Comp off";
	public LeaveTypeService leaveTypeService;
	/**
	 * Cleared every time the day status changes; while it is null, 0 is sent as the comp-off id.
	 */
	protected CompOffEntry selectedCompOff;
	/**
	 * Cached result of the comp-off fetch. Null means not loaded yet, so a click starts a load; an
	 * empty list stays cached and only produces a toast.
	 */
	protected List<CompOffEntry> compOffEntries = null;
	
	private Context context;
	private IAggregateData data;
	private AbstractAggregateDataFragment fragment;
	private View layoutCompOff;
	private ArrayAdapter<LeaveType> DayStatusAdapter;
	private ArrayAdapter<LeaveDayTypeEnum> TakenAsAdapter;
	private Spinner spinnerDayStatus;
	private Spinner spinnerTakenAs;
	private EditText editCompOff;
	private EditText editReason;
	/**
	 * True while a comp-off fetch is in flight, so repeated taps don't start a second request.
	 */
	private boolean loadingCompoff; 
	private LeaveDayTypeEnum[] dayTypeEnums;
	private DRequestTypeEnum deviationRequest;
	protected DeviationService deviationService; 
	
	/**
	 * The services and the day-type list are assigned only when a login singleton exists;
	 * otherwise they remain null.
	 */
	public AbstractAddEditDeviationRequestDialog(Context base, IAggregateData data, LeaveDayTypeEnum[] dayTypeEnums) {
		super(base);
		context = base;
		this.data = data;
		Login login = Login.getSingleton();
		if(login != null){
		this.leaveTypeService = new LeaveTypeService(base);
		this.deviationRequest = Login.getSingleton().getdRequestStatus();
		this.deviationService = new DeviationService(context);
		this.dayTypeEnums = dayTypeEnums;
		}
	}

	public AbstractAddEditDeviationRequestDialog(Context base, IAggregateData data) {
		// Offers every LeaveDayTypeEnum value in the "taken as" spinner.
		this(base, data, LeaveDayTypeEnum.values());
	}

	/**
	 * Takes effect only if called before showDialog, because the "taken as" adapter is built from
	 * this array there.
	 */
	public void setDayTypeEnums(LeaveDayTypeEnum[] dayTypeEnums){
		this.dayTypeEnums = dayTypeEnums;
	}
	
	public IAggregateData getData(){
		return this.data;
	}
	
	public void showDialog(AbstractAggregateDataFragment fragment) {
		this.fragment = fragment;
		LayoutInflater inflater = LayoutInflater.from(context);
		List<LeaveType> leaveTypes;
		// Normal days offer the service's leave types with Present at the top, while dual-record
		// days offer only Leave and Punch.
		if(!data.hasDualRecord()){
			leaveTypes = leaveTypeService.getLeaveTypes();
			leaveTypes.add(0, PRESENT);
		}else{
			leaveTypes = new ArrayList<LeaveType>();
			leaveTypes.add(0, LEAVE);
			leaveTypes.add(1, PUNCH);
		}
		
		View view = inflater.inflate(R.layout.d_status_modify_layout, null, false);
		layoutCompOff = view.findViewById(R.id.layoutCompOff);
		
		spinnerDayStatus = (Spinner) view.findViewById(R.id.spinnerDayStatus);
		spinnerTakenAs = (Spinner) view.findViewById(R.id.spinnerTakenAs);
		editCompOff = (EditText) view.findViewById(R.id.editCompOff);
		editReason = (EditText) view.findViewById(R.id.editReason);
		DayStatusAdapter = new ArrayAdapter<LeaveType>(context, R.layout.drop_down_selected_item, leaveTypes);
		DayStatusAdapter.setDropDownViewResource(R.layout.drop_down_item);
		spinnerDayStatus.setAdapter(DayStatusAdapter);
		spinnerDayStatus.setOnItemSelectedListener(this);
		TakenAsAdapter = new ArrayAdapter<LeaveDayTypeEnum>(context, R.layout.drop_down_selected_item,dayTypeEnums);
		TakenAsAdapter.setDropDownViewResource(R.layout.drop_down_item);
		spinnerTakenAs.setAdapter(TakenAsAdapter);
		// When there are exactly three options, the third is preselected; with any other count the
		// spinner starts at the first entry.
		if(TakenAsAdapter.getCount() == 3){
			spinnerTakenAs.setSelection(2);
		}
		
		// The comp-off field acts as a button: it can't be typed into or focused by touch, and a
		// click either opens the cached list or starts loading it.
		editCompOff.setClickable(true);
		editCompOff.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calendar, 0);
		editCompOff.setFocusableInTouchMode(false);
		editCompOff.setKeyListener(null);
		editCompOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(compOffEntries != null){
					showCompOffDialog();
				}else{
					loadCompOff();
				}				
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		if(!data.hasDualRecord()){
		builder.setTitle("Regularization Request - " + Constants.MMM_DD_YYYY.format(data.getDate()));
		}else{
			builder.setTitle("Dual Record");
		}
		
		builder.setNegativeButton("Cancel", null);
		builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Replaced after show() so the dialog stays open when validation fails
				}
		});
		
		// Back and outside touches are ignored, so only Cancel or a valid Submit closes the
		// dialog.
		builder.setCancelable(false);
		final AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isValid()){
					// The dialog closes before submitting; submitRequest then reads the selections
					// through the view fields this object still holds.
					dialog.dismiss();
				submitRequest();
				}
			}
		});
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Any change of day status discards a previously chosen comp-off and clears its text, so a
		// comp-off picked under one status is never submitted under another. The comp-off row is
		// visible only for the comp-off type.
		final LeaveType leaveType = DayStatusAdapter.getItem(position);
		this.selectedCompOff = null;
		editCompOff.setText("");
		if(leaveType.getLeaveDescription().equalsIgnoreCase(COMP_OFF)){
			layoutCompOff.setVisibility(View.VISIBLE);
			
		}else{
			layoutCompOff.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	protected void submitRequest() {
		LeaveType dayStatus = DayStatusAdapter.getItem(spinnerDayStatus.getSelectedItemPosition());
		LeaveDayTypeEnum leaveStatus = TakenAsAdapter.getItem(spinnerTakenAs.getSelectedItemPosition());
		Date startTime;
		Date endTime;
		// First half runs from shift start to first-half end, and second half from second-half
		// start to shift end. Any other value, such as full day, uses the whole shift.
		if(leaveStatus == LeaveDayTypeEnum.FIRST_HALF){
			startTime = data.getShiftStart();
			endTime = data.getShiftFHEnd();
		}else if(leaveStatus == LeaveDayTypeEnum.SECOND_HALF){
			startTime = data.getShiftSHStart();
			endTime = data.getShiftEnd();
		}else{
			startTime = data.getShiftStart();
			endTime = data.getShiftEnd();
		}
		String deviationType = getDeviationType(data);
		String reason = getReasons();
		// The progress dialog can't be cancelled; onRequestFailed or onRequestCompleted hides it
		// when the result arrives.
		ProgressDialog showProgress = fragment.showProgress("Submitting...");
		showProgress.setCancelable(false);
		showProgress.setCanceledOnTouchOutside(false);
		
		// The entry id is narrowed to int, and 0 is sent when no comp-off was chosen.
		submitDeviationRequest(data.getDate(), dayStatus.getLeaveShortName(), leaveStatus.getKey(), startTime, endTime, deviationType, reason, this.selectedCompOff != null ? (int)selectedCompOff.getEntryId() : 0, this);
	}

	protected abstract void submitDeviationRequest(Date date, String dayStatus, String leaveStatus, Date startTime, Date endTime, String deviationType, String reason, int compOffId, IRequestListener<IAggregateData> listener);

	/**
	 * Returns true only when every rule passes, and each rejection shows one toast explaining it.
	 */
	protected boolean isValid() {
		boolean valid = false;
		LeaveType leaveType = (LeaveType) spinnerDayStatus.getSelectedItem();
		String date = DateTimeHelper.DateFormat.format(data.getDate());
		// For comp-off, an entry must be chosen and its start date must be strictly earlier than
		// the day being regularized; an entry dated the same day is rejected.
		if(leaveType.getLeaveDescription().equalsIgnoreCase(COMP_OFF)){
			if(this.selectedCompOff == null){
				showToast("Select a CompOff date");
				return valid;
			}else if (!this.selectedCompOff.getStartDays().before(data.getDate())) {
				showToast("Compoff date should be greater than " + date);
				return valid;
			}
		}
		
		LeaveDayTypeEnum leaveStatus = TakenAsAdapter.getItem(spinnerTakenAs.getSelectedItemPosition());
		if(leaveStatus == null){
			showToast("Select the Taken as");
		}else if(leaveType == AbstractAddEditDeviationRequestDialog.PRESENT || leaveType == AbstractAddEditDeviationRequestDialog.PUNCH || leaveType == AbstractAddEditDeviationRequestDialog.LEAVE){
			if(editReason.getText().toString().isEmpty()){
				showToast("Enter Reason");
				return valid;
			}
			valid = true;
		}else if(data.isHasLeaveFH() && data.isHasLeaveSH()){
			showToast("You already have full day leave on " + date);
		}else if(data.isHasLeaveFH() && (leaveStatus == LeaveDayTypeEnum.FIRST_HALF || leaveStatus == LeaveDayTypeEnum.FULL_DAY)){
			showToast("You already have first half day leave on " + date);
		}else if(data.isHasLeaveSH() && (leaveStatus == LeaveDayTypeEnum.SECOND_HALF || leaveStatus == LeaveDayTypeEnum.FULL_DAY)){
			showToast("You already have second half day leave on " + date);
		}else if(editReason.getText().toString().isEmpty()){
			showToast("Enter Reason");
		}else{
			valid = true;
		}
		return valid;
	}
		

	protected abstract void loadCompOff();

	/**
	 * Handles three cases: a cached list opens at once; a fetch already running only shows the
	 * progress again; otherwise a fetch starts for the given employee and the day's date.
	 */
	protected void loadCompOff(int employeeId, IAggregateData data) {
		if(compOffEntries != null){
			showCompOffDialog();
		}else if(loadingCompoff){
			fragment.showProgress("Loading Compoff...");
		}else{
		fragment.showProgress("Loading Compoff...");
		loadingCompoff = true;
		LeaveRequestService leaveService = new LeaveRequestService(context);
		leaveService.GetCompOffDays(employeeId , data.getDate(), new IRequestListener<List<CompOffEntry>>() {
			@Override
			public void onRequestCompleted(List<CompOffEntry> data) {
				loadingCompoff = false;
				if(fragment.hideProgress()){
					if(!fragment.isActivityFinishing()){
					compOffEntries = data;
					showCompOffDialog();
					}
				}
			}
			@Override
			public void onRequestFailed(String message) {
				loadingCompoff = false;
				if (fragment.hideProgress()){
					if(!fragment.isActivityFinishing()){
						DialogHelper.showDialog(context, COMP_OFF, message);
					}
				}
				
			}
		});
		}
	}
	private void showToast(String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
		
	}
	private void showCompOffDialog() {
		// Reached only with a non-null list; an empty list shows a toast instead of an empty
		// picker.
		if(compOffEntries.size() == 0){
			showToast("You don't have any comp off");
		}else{
		Adapter adapter = new Adapter(compOffEntries);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking a row stores the entry for validation and submission and shows its start
				// date in the field.
				selectedCompOff = compOffEntries.get(which);
				editCompOff.setText(DateTimeHelper.DateFormat.format(selectedCompOff.getStartDays()));
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.setCancelable(false);
		builder.show();
		}		
	}
	
	/**
	 * Returns the typed reason, or an empty string when the field has no text.
	 */
	public String getReasons(){
		String reason = "";
		if(editReason.getText() != null){
			reason = editReason.getText().toString();
		}
		return reason;
	}
	
	/**
	 * Flags are checked in this fixed order and the first match wins. For example, data with both
	 * shortfall and late yields "Shortfall"; with no flag set the result is empty.
	 */
	public String getDeviationType(IAggregateData data){
		String deviationType = "";
		if(data.hasShortFall()){
			deviationType = "Shortfall";
		}else if(data.hasDualRecord()){
			deviationType = "Dual Record";
		}else if(data.hasNoInOut()){
			deviationType = "Unpunch";
		}else if(data.hasEarlyGoing()){
			deviationType = "Early Going";
		}else if(data.hasLate()){
			deviationType = "Late";
		}else if(data.hasSingle()){
			deviationType = "Single Punch";
		}
		return deviationType;
	}
	
	/**
	 * Called with the submission's result: the progress is hidden, and the message is shown only
	 * while the activity isn't finishing.
	 */
	@Override
	public void onRequestFailed(String message) {
		fragment.hideProgress();
		if(!fragment.isActivityFinishing()){
		DialogHelper.showDialog(context, null, message);
		}
	}

	@Override
	public void onRequestCompleted(IAggregateData data) {
		fragment.hideProgress();
		if(!fragment.isActivityFinishing()){
		fragment.refresh();
		}
	}
}

/*
 * Shows a dialog listing the deviation requests recorded for one day and, from it, opens the day's
 * time log or a new deviation request. showDialog asks the subclass's loadData for the day's
 * requests, and showDeviationDialog builds the list dialog when the result arrives. Three nested
 * subclasses each pick the data source, time-log dialog and request dialog: one for the user, one
 * for a subordinate and one for HR. The requests already on the day decide which day halves a new
 * request may still cover.
 */
package crystal.mobilewallet.olms.fragment.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.olms.beans.DRequestTypeEnum;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.beans.IDeviationRequest;
import crystal.mobilewallet.olms.beans.LeaveDayTypeEnum;
import crystal.mobilewallet.olms.beans.MyAggregateData;
import crystal.mobilewallet.olms.beans.RequestStatusEnum;
import crystal.mobilewallet.olms.beans.SubordinatesAggregateData;
import crystal.mobilewallet.olms.service.DeviationService;
import crystal.util.Constants;
import crystal.util.DialogHelper;
import crystal.util.ViewHolderMap;
import crystal.webservice.IRequestListener;

import java.util.Date;
import java.util.List;

/**
 * Base dialog listing the deviation requests of a day. It also lets the user
 * view the day's time logs and raise a new deviation request.
 * 
 */
public abstract class AbstractDayDeviationDialog extends ContextWrapper {
	/**
	 * Assigned only when a Login singleton exists; otherwise this field, data, deviationRequest
	 * and devService all stay null.
	 */
	protected Context context;
	/**
	 * The logged-in user's role, read once in the constructor. It decides whether the Request
	 * button is offered for personal or subordinate data.
	 */
	protected DRequestTypeEnum deviationRequest;

	/**
	 * Set by either listener callback. showDialog reads it to skip the progress dialog when
	 * loadData already delivered its result before returning.
	 */
	private boolean requestCompleted = false;
	/**
	 * Set when the user cancels the progress dialog, so a late result is dropped instead of
	 * opening a dialog.
	 */
	private boolean requestCancelled;
	/**
	 * The value loadData returned, meaning a progress dialog is expected while the request runs.
	 */
	private boolean showProgress;
	/**
	 * Kept from showDialog so that requestDeviationAgain can show the new request dialog on the
	 * same fragment.
	 */
	private AbstractAggregateDataFragment fragment;
	protected IAggregateData data;
	protected DeviationService devService;

	public AbstractDayDeviationDialog(Context context, IAggregateData data) {
		super(context);
		Login login = Login.getSingleton();
		if(login!=null) {
			this.data = data;
			this.context = context;
			deviationRequest = login.getdRequestStatus();
			devService = new DeviationService(context);
		}
	}
	
	public IAggregateData getData() {
		return data;
	}
	
	/**
	 * The callbacks hide the fragment's progress first. They show nothing if the user cancelled,
	 * or if progress was expected but hideProgress reports no dismissal. Failures appear as a
	 * message dialog and successes as the request list.
	 */
	public void showDialog(final AbstractAggregateDataFragment fragment) {
		this.fragment = fragment;
		requestCancelled = false;
		showProgress = loadData(data.getDate(), data.getDate(), new IRequestListener<List<IDeviationRequest>>() {
			
			@Override
			public void onRequestFailed(String message) {
				requestCompleted = true;
				boolean dismissed = fragment.hideProgress();
				if(requestCancelled ||(showProgress && !dismissed))
					return;
				DialogHelper.showDialog(AbstractDayDeviationDialog.this.getBaseContext(), null, message);				
			}
			
			@Override
			public void onRequestCompleted(List<IDeviationRequest> data) {
				requestCompleted = true;
				boolean dismissed = fragment.hideProgress();
				if(requestCancelled ||(showProgress && !dismissed))
					return;
				showDeviationDialog(data, getData(), fragment);				
			}
		});
		// Progress is shown only after loadData returns and only if the result has not already
		// arrived, so a synchronous answer never leaves a spinner open.
		if (showProgress && !requestCompleted) {
			fragment.showProgress(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					requestCancelled = true;
				}
			});
		}
	}
	
	/**
	 * hasFirstHalf and hasSecondHalf record which halves of the day are already claimed by
	 * requests that are not REJECTED. FULL_DAY claims both halves. For example, a single PENDING
	 * FIRST_HALF request gives true and false, so only the second half stays open for a new
	 * request.
	 */
	protected void showDeviationDialog(List<IDeviationRequest> data,final IAggregateData iAggregateData, final AbstractAggregateDataFragment fragment) {
		Adapter adapter = new Adapter(this, data);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Regularization Request - "
				+ Constants.MMM_DD_YYYY.format(iAggregateData.getDate()));
		alertDialogBuilder.setAdapter(adapter, null);
		alertDialogBuilder.setPositiveButton("Close",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		boolean hasFirstHalf = false, hasSecondHalf = false;
		for (IDeviationRequest request : data) {
			if (request.getDeviationStatus() != RequestStatusEnum.REJECTED) {
				if (request.getLeaveDayType() == LeaveDayTypeEnum.FIRST_HALF
						|| request.getLeaveDayType() == LeaveDayTypeEnum.FULL_DAY)
					hasFirstHalf = true;
				if (request.getLeaveDayType() == LeaveDayTypeEnum.SECOND_HALF
						|| request.getLeaveDayType() == LeaveDayTypeEnum.FULL_DAY)
					hasSecondHalf = true;
			}
		}
		final boolean finalHasFirstHalf = hasFirstHalf;
		final boolean finalHasSecondHalf = hasSecondHalf;
		// A Request button is considered only while the day is not marked completed. It needs the
		// EMPLOYEE role for MyAggregateData and the MANAGER role for SubordinatesAggregateData;
		// other data types need no role. The loop runs once per listed request, so an empty list
		// never offers the button. The builder keeps a single neutral button, so it appears if any
		// request passes the check.
		if (!iAggregateData.isvCompleted()) {
			for (IDeviationRequest request : data) {
				if(iAggregateData instanceof MyAggregateData){
					if (deviationRequest == DRequestTypeEnum.EMPLOYEE) {
						showRequestNeutralButton(alertDialogBuilder, finalHasFirstHalf, finalHasSecondHalf, request);
					}
				}else if(iAggregateData instanceof SubordinatesAggregateData){
					if (deviationRequest == DRequestTypeEnum.MANAGER) {
						showRequestNeutralButton(alertDialogBuilder, finalHasFirstHalf, finalHasSecondHalf, request);
					}
				}else{
					showRequestNeutralButton(alertDialogBuilder, finalHasFirstHalf, finalHasSecondHalf, request);
				}
			}
		}
			// The Time Log button is added only when the day has a first punch-in. It opens the
			// subclass's time-log dialog on the same fragment.
			if (iAggregateData.getFirstInPunch() != null) {
				if(iAggregateData!=null) {
				alertDialogBuilder.setNegativeButton("Time Log", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getTimeLogDialog(context, iAggregateData).showDialog(fragment);
						dialog.dismiss();
					}
				});
			}
			}
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.show();
	}

	/**
	 * Adds the Request button when this request is not PENDING and at least one half of the day is
	 * unclaimed. For example, a lone REJECTED FULL_DAY request leaves both flags false, so the
	 * button appears.
	 */
	public void showRequestNeutralButton(AlertDialog.Builder alertDialogBuilder,
			final boolean finalHasFirstHalf, final boolean finalHasSecondHalf,
			IDeviationRequest request) {
		if (request.getDeviationStatus() != RequestStatusEnum.PENDING
				&& (!finalHasFirstHalf || !finalHasSecondHalf)) {
			alertDialogBuilder.setNeutralButton("Request",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestDeviationAgain(finalHasFirstHalf, finalHasSecondHalf);
						}
					});
		}
	}

	/**
	 * Offers only the day types still free. With neither half claimed, every LeaveDayTypeEnum
	 * value is offered. With one half claimed, only the other half is offered. With both halves
	 * claimed, the list is empty and nothing opens. A null dialog from the subclass is skipped.
	 */
	protected void requestDeviationAgain(final boolean hasFirstHalf,
			final boolean hasSecondHalf) {
		LeaveDayTypeEnum[] types = null;
		if (!hasFirstHalf && !hasSecondHalf)
			types = LeaveDayTypeEnum.values();
		else if (!hasFirstHalf)
			types = new LeaveDayTypeEnum[] { LeaveDayTypeEnum.FIRST_HALF };
		else if (!hasSecondHalf)
			types = new LeaveDayTypeEnum[] { LeaveDayTypeEnum.SECOND_HALF };
		else types = new LeaveDayTypeEnum[]{};
		if (types.length == 0)
			return;
		AbstractAddEditDeviationRequestDialog dialog = createDeviationRequestDialog();
		if(dialog!=null) {
			dialog.setDayTypeEnums(types);
			dialog.showDialog(fragment);	
		}
	}
	
	protected abstract AbstractAddEditDeviationRequestDialog createDeviationRequestDialog();
	
	protected abstract AbstractDayTimeLogDialog getTimeLogDialog(Context context, IAggregateData data);
	
	/**
	 * Starts loading the day's requests and reports the result to listener. The return value tells
	 * showDialog whether to show a progress dialog.
	 */
	protected abstract boolean loadData(Date fromDate, Date toDate, IRequestListener<List<IDeviationRequest>> listener);
	
	/**
	 * Read-only list of the day's requests. getResources comes from the enclosing dialog's context
	 * because this is an inner class.
	 */
	public class Adapter extends BaseAdapter {

		private List<IDeviationRequest> devRequest;
		private LayoutInflater inflater;
		private Context context;

		public Adapter(Context context, List<IDeviationRequest> devRequest) {

			super();
			this.devRequest = devRequest;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return devRequest.size();
		}

		public Object getItem(int position) {
			return devRequest.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Returning false for every row keeps the rows from reacting to taps.
		 */
		public boolean isEnabled(int position) {
			return false;
		};
		
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = inflater.inflate(R.layout.deviation_type_list_item,
						parent, false);
			}
			final IDeviationRequest dRequest = devRequest.get(position);
			ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
			// The type label is the same for every row.
			String dType = "Deviation";
			viewHolderMap.getTextView(R.id.textdType).setText(dType);
			viewHolderMap.getTextView(R.id.textdStatusName).setText(dRequest.getDayStatusName());
			viewHolderMap.getTextView(R.id.textdLeaveStatus).setText(dRequest.getLeaveDayType().toString());
			viewHolderMap.getTextView(R.id.textdRequestStatus).setText(dRequest.getDeviationStatus().toString());
			// The reason and remarks blocks are hidden when their text is null or empty. Because
			// convertView is recycled, they must be reset on every bind. Remarks are trimmed
			// before display.
			if(dRequest.getReason()!=null && dRequest.getReason().length()>0){
				viewHolderMap.getTextView(R.id.textdReasons).setText(dRequest.getReason());
				viewHolderMap.getView(R.id.layoutReason).setVisibility(View.VISIBLE);
			} else viewHolderMap.getView(R.id.layoutReason).setVisibility(View.GONE);
			
			if(dRequest.getRemarks() !=null && dRequest.getRemarks().length()>0){
			viewHolderMap.getTextView(R.id.textdRemarks).setText(dRequest.getRemarks().trim());
			viewHolderMap.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
			} else viewHolderMap.getView(R.id.layoutRemarks).setVisibility(View.GONE);
			// Even and odd positions get alternating background colours.
			if (position % 2 == 0){
				convertView.setBackgroundColor(getResources().getColor(R.color.even_list_color));
			}else{
				convertView.setBackgroundColor(getResources().getColor(R.color.odd_list_color));
			}
			return convertView;
		}
	}
	
	/**
	 * Loads, logs and requests for the logged-in user's own day.
	 */
	public static class MyDayDeviationRequestDialog extends AbstractDayDeviationDialog {
		public MyDayDeviationRequestDialog(Context context, IAggregateData data) {
			super(context, data);
		}
		
		@Override
		protected boolean loadData(Date fromDate, Date toDate,
				IRequestListener<List<IDeviationRequest>> listener) {
			return devService.getMyDataInRange(fromDate, toDate, listener);
		}
		
		@Override
		protected AbstractDayTimeLogDialog getTimeLogDialog(Context context,
				IAggregateData data) {
			return new AbstractDayTimeLogDialog.MyDayTimeLogDialog(context, data);
		}
		
		@Override
		protected AbstractAddEditDeviationRequestDialog createDeviationRequestDialog() {
			return new AbstractAddEditDeviationRequestDialog.DeviationRequestDialog(context, data);
		}
	}
	
	/**
	 * Works on a subordinate's day through employeeId, which is passed on to the service, the
	 * time-log dialog and the manager request dialog.
	 */
	public static class SubDayDeviationRequestDialog extends AbstractDayDeviationDialog {
		
		private int employeeId;
		
		public SubDayDeviationRequestDialog(Context context, int employeeId, IAggregateData data) {
			super(context, data);
			this.employeeId = employeeId;
		}
		
		@Override
		protected boolean loadData(Date fromDate, Date toDate,
				IRequestListener<List<IDeviationRequest>> listener) {
			return devService.getSubordinateDataInRange(employeeId, fromDate, toDate, listener);
		}
		
		@Override
		protected AbstractDayTimeLogDialog getTimeLogDialog(Context context,
				IAggregateData data) {
			return new AbstractDayTimeLogDialog.EmployeeDayTimeLogDialog(context, employeeId, data);
		}
		
		@Override
		protected AbstractAddEditDeviationRequestDialog createDeviationRequestDialog() {
			return new AbstractAddEditDeviationRequestDialog.DeviationRequestManagerDialog(context, employeeId, data);
		}
	}
	
	/**
	 * Works on an employee's day for HR use.
	 */
	public static class HRDeviationRequestDialog extends AbstractDayDeviationDialog {
		
		private int employeeId;
		
		public HRDeviationRequestDialog(Context context, int employeeId, IAggregateData data) {
			super(context, data);
			this.employeeId = employeeId;
		}
		
		@Override
		protected boolean loadData(Date fromDate, Date toDate,
				IRequestListener<List<IDeviationRequest>> listener) {
			devService.getDeviationFromServer(employeeId, fromDate, toDate, listener);
			// This variant always reports that a progress dialog is needed.
			return true;
		}
		
		@Override
		protected AbstractDayTimeLogDialog getTimeLogDialog(Context context,
				IAggregateData data) {
			return new AbstractDayTimeLogDialog.HRDayTimeLogDialog(context, employeeId, data);
		}
		
		@Override
		protected AbstractAddEditDeviationRequestDialog createDeviationRequestDialog() {
			return new AbstractAddEditDeviationRequestDialog.DeviationRequestHRDialog(context, employeeId, data);
		}
	}
}

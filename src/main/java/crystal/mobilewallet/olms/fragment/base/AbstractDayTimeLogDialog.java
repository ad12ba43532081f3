/*
 * Fetches the punches between a day's shift punch-in and punch-out and shows them in a list dialog
 * sorted by time. showDialog calls the subclass's loadData, then shows the progress dialog or a
 * message. showTimeLogs sorts and displays the result. Geo punches use a separate row layout with
 * the punch type, address, remarks and a button that opens the location in a map app. Subclasses
 * choose the source: the user's own logs, an employee's logs, or HR server logs.
 */
package crystal.mobilewallet.olms.fragment.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import crystal.mobilewallet.R;
import crystal.mobilewallet.olms.beans.IAggregateData;
import crystal.mobilewallet.olms.beans.ITimeLog;
import crystal.mobilewallet.olms.service.TimeLogService;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.util.DialogHelper;
import crystal.util.MapHelper;
import crystal.util.Util;
import crystal.util.ViewHolderMap;
import crystal.webservice.IRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public abstract class AbstractDayTimeLogDialog extends ContextWrapper {

	private IAggregateData data;
	/**
	 * Marks that a result arrived, so showDialog skips the progress dialog when loadData answered
	 * before returning.
	 */
	private boolean requestCompleted = false;
	/**
	 * Set when the user cancels the progress dialog; a later result is then dropped.
	 */
	private boolean requestCancelled;
	private boolean showProgress;
	protected TimeLogService timeLogService;

	public AbstractDayTimeLogDialog(Context context, IAggregateData data) {
		super(context);
		this.data = data;
		this.timeLogService = new TimeLogService(context);
	}

	public IAggregateData getData() {
		return data;
	}

	/**
	 * The request range is the shift's punch-in to punch-out times, not the calendar date. A
	 * callback shows nothing if the user cancelled, or if progress was expected but hideProgress
	 * reports no dismissal.
	 */
	public void showDialog(final AbstractAggregateDataFragment fragment) {
		requestCancelled = false;
		showProgress = loadData(data.getShiftPunchIn(),
				data.getShiftPunchOut(),
				new IRequestListener<List<ITimeLog>>() {

					@Override
					public void onRequestFailed(String message) {
						requestCompleted = true;
						boolean dismissed = fragment.hideProgress();
						if (requestCancelled
								|| (showProgress && !dismissed))
							return;
						DialogHelper.showDialog(
								AbstractDayTimeLogDialog.this
						.getBaseContext(), null, message);
					}

					@Override
					public void onRequestCompleted(List<ITimeLog> data) {
						requestCompleted = true;
						boolean dismissed = fragment.hideProgress();
						if (requestCancelled
								|| (showProgress && !dismissed))
							return;
						showTimeLogs(getData().getDate(), data);
					}
				});
		// The progress dialog is shown only when loadData asks for it and the result is still
		// outstanding.
		if (showProgress && !requestCompleted) {
			fragment.showProgress(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					requestCancelled = true;
				}
			});
		}
	}
	
	protected void showTimeLogs(Date date,	List<ITimeLog> data) {
		Adapter adapter = new AbstractDayTimeLogDialog.Adapter(this, data);
		// The adapter holds the same list object, so sorting after building it still orders the
		// rows by time.
		Collections.sort(data, new Comparator<ITimeLog>() {
			public int compare(ITimeLog lhs, ITimeLog rhs) {
				return lhs.getDateTime().compareTo(rhs.getDateTime());
			}
		});		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(Constants.MMM_DD_YYYY.format(date));
		alertDialogBuilder.setAdapter(adapter, null);
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.show();
	}
	
	protected abstract boolean loadData(Date fromDate, Date toDate,
			IRequestListener<List<ITimeLog>> listener);

	/**
	 * Also acts as the click listener for each geo row's location button. The row position stored
	 * on the button leads back to the punch.
	 */
	public static class Adapter extends BaseAdapter implements View.OnClickListener {
		
		public static final int ITEM_NORMAL = 0;
		public static final int ITEM_GEOPUNCH = 1;
		
		private List<ITimeLog> arrayData = new ArrayList<ITimeLog>();
		private LayoutInflater inflater;
		private Context context;

		public Adapter(Context context, List<ITimeLog> data) {
			this.context = context;
			this.arrayData = data;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return arrayData.size();
		}

		public ITimeLog getItem(int position) {
			return arrayData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Two view types keep recycled rows matched to their layout, so a normal row is never
		 * rebound into a geo layout.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			return getItem(position).isIsGeo() ? ITEM_GEOPUNCH : ITEM_NORMAL;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			int itemTypeId = getItemViewType(position);
			if (convertView == null) {
				if(itemTypeId == ITEM_NORMAL)
					convertView = inflater.inflate(R.layout.my_timelog_list_item, parent, false);
				else convertView = inflater.inflate(R.layout.virtual_punch_item, parent, false);
			}
			final ITimeLog timeLog = arrayData.get(position);
			if(itemTypeId == ITEM_NORMAL)
				ViewHolderMap.getViewHolder(convertView).getTextView(R.id.text_timeLog)
						.setText(Constants.HH_MM_12_HOURS.format(timeLog.getDateTime()));
			else {
				ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
				viewHolderMap.getTextView(R.id.text_timeLog)
						.setText(Constants.HH_MM_12_HOURS.format(timeLog.getDateTime()));
				// An in/out flag of "I" means a punch in; any other value is shown as a punch out.
				// A null or empty address shows as "Unknown".
				viewHolderMap.getTextView(R.id.textPunchType).setText(timeLog.getInOut().equals("I") ? "Punch In" : "Punch Out");
				viewHolderMap.getTextView(R.id.textPunchAddress).setText(timeLog.getAddress()== null || timeLog.getAddress().length() == 0 ? "Unknown" : timeLog.getAddress());
				// Latitude, longitude and accuracy all equal to zero mean there is no location, so
				// the map button is hidden.
				if (timeLog.getLatitude() == 0.0 && timeLog.getLongitude() == 0.0
						&& timeLog.getAccuracy() == 0.0) {
					viewHolderMap.getView(R.id.buttonLocation).setVisibility(View.GONE);
				} else {
					viewHolderMap.getView(R.id.buttonLocation).setVisibility(View.VISIBLE);
				}
				// The position is stored on the button at every bind because recycled rows may now
				// show a different punch.
				Util.setPositionForView(viewHolderMap.getView(R.id.buttonLocation), position);
				viewHolderMap.getView(R.id.buttonLocation).setOnClickListener(this);
				String remarks = timeLog.getRemarks();
				if(remarks == null || remarks.trim().length() == 0) {
					viewHolderMap.getView(R.id.textRemarks).setVisibility(View.GONE);
				} else {
					viewHolderMap.getTextView(R.id.textRemarks).setText(remarks);
					viewHolderMap.getView(R.id.textRemarks).setVisibility(View.VISIBLE);
				}
			}
			if (position % 2 == 0)
				convertView.setBackgroundColor(context.getResources().getColor(
						R.color.even_list_color));
			else
				convertView.setBackgroundColor(context.getResources().getColor(
						R.color.odd_list_color));
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// A negative position means none was stored, so the click is ignored.
			int position = Util.getPositionFromView(v);
			if(position >= 0) {
				ITimeLog timeLog = arrayData.get(position);
				Intent intent = MapHelper.showLocationIntent(timeLog.getLatitude(), timeLog.getLongitude(), 
						DateTimeHelper.TimeFormat.format(timeLog.getDateTime()));
				// Any exception from starting the map activity is ignored. On a device with no app
				// to handle the intent, the tap does nothing.
				try{
					context.startActivity(intent);
				}catch (Exception e) {
				}	
			}
		}
	}
	
	public static class MyDayTimeLogDialog extends AbstractDayTimeLogDialog {
		
		public MyDayTimeLogDialog(Context context, IAggregateData data) {
			super(context, data);
		}
		
		@Override
		protected boolean loadData(Date fromDate, Date toDate,
				IRequestListener<List<ITimeLog>> listener) {
			return timeLogService.getMyDataInRange(fromDate, toDate, listener);
		}
	}
	
	public static class EmployeeDayTimeLogDialog extends AbstractDayTimeLogDialog {
		
		private int employeeId;
		
		public EmployeeDayTimeLogDialog(Context context, int employeeId, IAggregateData data) {
			super(context, data);
			this.employeeId = employeeId;
		}
		
		@Override
		protected boolean loadData(Date fromDate, Date toDate,
				IRequestListener<List<ITimeLog>> listener) {
			return timeLogService.getDataInRange(employeeId, fromDate, toDate, listener);
		}
	}
	
	public static class HRDayTimeLogDialog extends AbstractDayTimeLogDialog {
		
		private int employeeId;
		
		public HRDayTimeLogDialog(Context context, int employeeId, IAggregateData data) {
			super(context, data);
			this.employeeId = employeeId;
		}
		
		@Override
		protected boolean loadData(Date fromDate, Date toDate,
				IRequestListener<List<ITimeLog>> listener) {
			timeLogService.getTimeLogDataFromServer(employeeId, fromDate, toDate, listener);
			// Always reports that a progress dialog is needed, whatever the service call does.
			return true;
		}
	}
}

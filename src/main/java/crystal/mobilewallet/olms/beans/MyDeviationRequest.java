/*
 * Deviation request stored in the local MyDeviationRequest table, registered for sync, and shown
 * to the user as a dismissable card. Before each save it compares the incoming status with the
 * stored row, and when a decided status is new it posts a notification and marks itself as a card.
 * Dismissing clears that flag and writes the row back. getView renders the request into the shared
 * leave detail layout.
 */
package crystal.mobilewallet.olms.beans;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import crystal.mobilewallet.R;
import crystal.mobilewallet.SettingsActivity;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.fragment.ICard;
import crystal.mobilewallet.olms.service.DeviationService;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.util.NotificationHelper;
import crystal.util.Constants;
import crystal.util.ViewHolderMap;
import crystal.util.sqlite.IDatabaseHelper;
import crystal.util.sqlite.TableHelper;
import crystal.util.sqlite.annotations.Table;
import crystal.webservice.service.IChangeListener;
import crystal.webservice.service.annotation.Sync;

@Table(name = "MyDeviationRequest", dataSet = WalletDatabase.class, version = 4, autoIncrementID = false)
@Sync(syncID = "SyncMyDeviationRequest", isSecure = true, syncEvery = 5 * 60
		* 1000l)
public class MyDeviationRequest extends DeviationRequest implements ICard,
		IChangeListener<MyDeviationRequest> {

	public MyDeviationRequest() {
	}

	/**
	 * Copies 14 of the interface's values; the deviation-status and leave-day-type enums are not
	 * copied directly.
	 */
	public MyDeviationRequest(IDeviationRequest dRequest) {

		setDeviationRequestId(dRequest.getDeviationRequestId());
		setApproveBy(dRequest.getApproveBy());
		setDayStatusCode(dRequest.getDayStatusCode());
		setDayStatusName(dRequest.getDayStatusName());
		setDeviationType(dRequest.getDeviationType());
		setDeviationDate(dRequest.getDeviationDate());
		setEmployeeId(dRequest.getEmployeeId());
		setRequestBy(dRequest.getRequestBy());
		setRequestStatus(dRequest.getRequestStatus());
		setEndTime(dRequest.getEndTime());
		setStartTime(dRequest.getStartTime());
		setLeaveStatus(dRequest.getLeaveStatus());
		setReason(dRequest.getReason());
		setRemarks(dRequest.getRemarks());
	}

	@Override
	public void onBeforeSave(Context context,
			IDatabaseHelper<MyDeviationRequest> table, SQLiteDatabase db) {
		// Reads the stored row with this request's inherited id before it is overwritten, so the
		// old status is still there to compare against.
		MyDeviationRequest oldData = table.getItem(db, DeviationRequestId);
		boolean deviationNotify = SettingsActivity
				.isDeviationReqNotifyOn(context);
		boolean empNotify = SettingsActivity.isEmployeeNotifyOn(context);

		// Notifies only when the first sync has completed, a stored row exists, both settings are
		// on, the status changed, and the new status is not PENDING. For example, stored PENDING
		// and incoming APPROVED notify, while APPROVED to APPROVED does not.
		if (ManualSync.firstSyncDone(context)
				&& oldData != null
				&& empNotify
				&& deviationNotify
				&& oldData.getDeviationStatus() != getDeviationStatus()
				&& getDeviationStatus() != RequestStatusEnum.PENDING) {
			String title = "My Regularization ";
			String message = "Your " + getDeviationType() + " "
					+ getDeviationStatus().toString();
			String expandedContentText = Constants.DATE_FORMAT
					.format(getDeviationDate());

			String expandedContentTitle = "Your Regularization Request is "
					+ getDeviationStatus().toString();
			// The request id also serves as the notification id, and raising showAsCard makes
			// isDismiss return false.
			NotificationHelper.showNotification(context, DeviationRequestId,
					title, "crystal.mobilewallet.action.MY_DEV_REQUEST_APPROVED",
					message, expandedContentText, expandedContentTitle);
			showAsCard = true;
		}
	}

	@Override
	public void onChanged(Context context) {

	}

	@Override
	public View getView(Context context, LayoutInflater inflater,
			View convertView, ViewGroup parent) {

		// Reuses the recycled view when one is given and looks up its children through
		// ViewHolderMap.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.leave_detail_layout,
					parent, false);
		}
		ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
		TextView textTitle = viewHolderMap.getTextView(R.id.textTitle);
		TextView text_LeaveType = viewHolderMap
				.getTextView(R.id.text_LeaveType);
		// The leave layout's ids are reused: the date goes in text_LeaveType, the day status in
		// text_FromDate, the leave day type in text_ToDate and the deviation type in
		// text_LeaveDays.
		TextView textDayStatus = viewHolderMap
				.getTextView(R.id.text_FromDate);
		TextView textLeaveDayType = viewHolderMap
				.getTextView(R.id.text_ToDate);
		TextView textDeviationType = viewHolderMap
				.getTextView(R.id.text_LeaveDays);
		TextView textStatus = viewHolderMap.getTextView(R.id.text_Status);
		TextView textReasons = viewHolderMap.getTextView(R.id.text_Reasons);
		View layoutReason = viewHolderMap.getView(R.id.layourReasons);

		textTitle.setText("Regularization ");
		text_LeaveType.setText(Constants.MMM_DD_YYYY
				.format(getDeviationDate()));
		textDayStatus.setText(getDayStatusName().toString());
		textLeaveDayType.setText(getLeaveDayType().toString());
		textDeviationType.setText(getDeviationType());

		// Green for APPROVED, yellow for PENDING, red for every other status.
		if (getDeviationStatus() == RequestStatusEnum.APPROVED)

			textStatus.setTextColor(Color.parseColor("#03ba37"));
		else if (getDeviationStatus() == RequestStatusEnum.PENDING)
			textStatus.setTextColor(Color.parseColor("#edd136"));
		else
			textStatus.setTextColor(Color.parseColor("#d82708"));
		textStatus.setText(getDeviationStatus().toString().trim());

		// Null or empty remarks hide the whole reason row rather than show a blank line.
		if (getRemarks() == null || getRemarks().length() == 0) {
			textReasons.setText("");
			layoutReason.setVisibility(View.GONE);
		} else {
			textReasons.setText(getRemarks().toString().trim());
			layoutReason.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public int getProviderId() {

		return 12;
	}

	@Override
	public int getId() {

		return DeviationRequestId;
	}

	@Override
	public void onClick(Context context) {
	}

	@Override
	public void onDismiss(Context context) {
		// Clears the card flag first so the saved row records the dismissal.
		showAsCard = false;
		DeviationService service = new DeviationService(context);
		TableHelper<MyDeviationRequest> helper = null;

		try {
			helper = service.getMyDRequestDatabase();
			// Any failure while saving is ignored, and the helper is closed whether or not the
			// save worked.
			helper.insertOrUpdate(null, this);
		} catch (Exception e) {

		} finally {
			if (helper != null)
				helper.close();
		}
	}

	@Override
	public boolean isDismiss() {
		return !showAsCard;
	}
}

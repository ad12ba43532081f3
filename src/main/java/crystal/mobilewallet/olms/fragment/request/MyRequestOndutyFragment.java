/*
 * Shows a form that submits an on-duty request for one date, with a start time, an end time and an
 * optional reason, to be approved by the signed-in user's manager. onCreate reads the manager name
 * from the Login singleton, onActivityCreated binds the views and buttons, and Apply validates the
 * input before calling PermissionOnDutyService.ApplyOnDuty with this fragment as the listener. The
 * service answers through onRequestCompleted or onRequestFailed. Both dismiss the progress dialog
 * and show a result dialog. Success and Cancel both end in closeFragment, which hands control back
 * to the hosting BaseActivity.
 */
package crystal.mobilewallet.olms.fragment.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import crystal.base.Fragment;
import crystal.mobilewallet.BaseActivity;
import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.olms.service.PermissionOnDutyService;
import crystal.util.DialogHelper;
import crystal.views.DatePickerButton;
import crystal.views.TimePickerButton;
import crystal.webservice.IRequestListener;

import java.util.Date;

public class MyRequestOndutyFragment extends Fragment implements IRequestListener<Integer>{

	/**
	 * Cleared just before each submission and set by either callback, so onApply can tell whether
	 * the reply already arrived while ApplyOnDuty was still running.
	 */
	private boolean requestCompleted = false;
	private EditText editReasons;
	private TextView textLabel;
	private DatePickerButton editOndutyDate;
	private TimePickerButton editStartTime,editEndTime;
	private View view;
	private String ManagerName;
	/**
	 * Argument key shared by createFragment and onCreate, so the stored type is read back under
	 * the same key.
	 */
	private static final String TYPE = null;
	public static final int ONDUTY = 2;
	private ProgressDialog progressDialog;
	/**
	 * Stays 0 unless the arguments carry a type under TYPE.
	 */
	private int type=0;


	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Login results = Login.getSingleton();

		if(results != null)
		{
			ManagerName = results.getManagerName();

			if(getArguments() != null && getArguments().containsKey(TYPE))
				type = getArguments().getInt(TYPE);

			// With no manager name the form closes once the transaction that adds it has finished. If
			// the Login singleton is null, this check is skipped and ManagerName stays null.
			if(ManagerName == null)
			{
				Toast.makeText(getActivity(), "Manager is not assigned to you.", Toast.LENGTH_LONG).show();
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.request_onduty_layout,  container, false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpViews();

	}
	/**
	 * Must run after onCreateView has set view, which onActivityCreated guarantees.
	 */
	private void setUpViews()
	{
		editStartTime = (TimePickerButton) view.findViewById(R.id.editStartTime);
		editEndTime = (TimePickerButton) view.findViewById(R.id.editEndTime);
		editOndutyDate = (DatePickerButton) view.findViewById(R.id.editOndutyDate);
		editReasons = (EditText) view.findViewById(R.id.editReasons);
		textLabel = (TextView) view.findViewById(R.id.textLabel);
		view.findViewById(R.id.buttonApply).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onApply();

			}
		});
		view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onCancel();

			}
		});

		// The name is wrapped in bold HTML and rendered through Html.fromHtml; string
		// concatenation turns a null ManagerName into the text null.
		String manager = "Your On duty would be approved by <b>" + ManagerName + "</b>"; 
		textLabel.setText(Html.fromHtml(manager));
	}
	
	/**
	 * Checks run in order: date, start time, end time, then start strictly before end. The first
	 * failing check shows one toast and nothing is sent; for example start 10:00 and end 10:00
	 * fails the last check because before is false for equal times.
	 */
	private void onApply()
	{
		Context context = getActivity();
		Date Ondutydate = editOndutyDate.getDate();
		Date ondutystartTime = editStartTime.getTime();
		Date ondutyEndTime = editEndTime.getTime();

		if(Ondutydate == null) {
			showToast("Enter on duty date");
		}
		else if(ondutystartTime == null) {
			showToast("Enter On duty start time");
		} 
		else if(ondutyEndTime == null) {
			showToast("Enter On duty End Time");
		}else if (!ondutystartTime.before(ondutyEndTime))	{
			showToast("Enter start time before end time");
		}
		else
		{
			PermissionOnDutyService service = new PermissionOnDutyService(context);
			String Reason = editReasons.getText().toString().trim();
			// Reset before the call so that a synchronous callback inside ApplyOnDuty leaves it
			// true.
			requestCompleted = false;
			service.ApplyOnDuty(Ondutydate,ondutystartTime,ondutyEndTime,Reason, this);
			// Skips the dialog when the reply has already arrived, and the null check keeps at
			// most one dialog reference held in the field.
			if(!requestCompleted && progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, true);
				progressDialog.setCanceledOnTouchOutside(true);
			}
		}
	}

	private void showToast(String string)
	{
		Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
	}

	private void onCancel()
	{
		closeFragment();
	}
	
	/**
	 * Stores the type in the arguments bundle that onCreate later reads.
	 */
	public static MyRequestOndutyFragment createFragment(int type)
	{
		MyRequestOndutyFragment fragment = new MyRequestOndutyFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(TYPE, type);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The returned Integer is not used; the success dialog's button closes the form, and nothing
	 * is shown if the fragment is already detached.
	 */
	@Override
	public void onRequestCompleted(Integer data)
	{
		requestCompleted = true;
		if(progressDialog != null) progressDialog.dismiss();
		progressDialog = null;

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeFragment();
			}
		};
		if(getActivity() != null)
		{
			DialogHelper.showDialog(getActivity(), "Apply On duty", "On duty applied successfully", listener);
		}	
	}
	
	/**
	 * Casts the host to BaseActivity and needs the fragment to still be attached, because there is
	 * no null check here.
	 */
	protected void closeFragment()
	{
		BaseActivity activity = (BaseActivity)getActivity();
		activity.openSlidingPane();
		activity.removeFragment(this);
	}
	
	/**
	 * Unlike success, failure leaves the form open with its input intact so the user can edit and
	 * apply again.
	 */
	@Override
	public void onRequestFailed(String message)
	{
		requestCompleted = true;
		if(progressDialog != null) progressDialog.dismiss();
		progressDialog = null;
		if(getActivity() != null)
		{
			DialogHelper.showDialog(getActivity(), "Apply On duty", message);
		}
	}
}

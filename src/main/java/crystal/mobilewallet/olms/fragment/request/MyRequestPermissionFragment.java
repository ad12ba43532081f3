/*
 * Shows a form that submits a permission request (a date with a start and end time plus a reason)
 * for approval by the signed-in user's manager. onCreate loads the manager name from the Login
 * singleton and schedules a close when none is assigned; onActivityCreated wires the Apply and
 * Cancel buttons. onApply validates the fields and passes them to
 * PermissionOnDutyService.ApplyPermission, with this fragment receiving the result. The callbacks
 * clear the progress dialog and report the outcome, and a successful submission closes the form
 * through closeFragment.
 */
package crystal.mobilewallet.olms.fragment.request;

import android.app.ProgressDialog;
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

public class MyRequestPermissionFragment extends Fragment implements IRequestListener<Integer>{

	/**
	 * False while a submission is outstanding; either callback sets it, letting onApply skip the
	 * progress dialog when the service replied before returning.
	 */
	private boolean requestCompleted = false;
	private EditText editReasons;
	private TextView textManager;
	private DatePickerButton editPermissionDate;
	private TimePickerButton editStartTime,editEndTime;
	private View view;
	private String ManagerName;
	private ProgressDialog progressDialog;
	/**
	 * Same key for writing in createFragment and reading in onCreate, so the type passes through
	 * the arguments unchanged.
	 */
	private static final String TYPE = null;
	/**
	 * Type values callers can hand to createFragment; the form itself only stores the chosen value
	 * in type.
	 */
	public static final int PERMISSION = 1,ONDUTY=2;
	private int type=0;




	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Login results = Login.getSingleton();

		if(results != null) {
			ManagerName = results.getManagerName();

			// The form is closed once the transaction that adds it has finished, yet the type argument
			// below is still read.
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
			if(getArguments() != null && getArguments().containsKey(TYPE))
				type = getArguments().getInt(TYPE);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.request_permission_layout,  container, false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpViews();

	}
	protected void onCancel() {
		closeFragment();
		
	}
	/**
	 * Binds the views from the inflated layout and needs view from onCreateView, so it is called
	 * from onActivityCreated.
	 */
	private void setUpViews()
	{
		editStartTime = (TimePickerButton) view.findViewById(R.id.editStartTime);
		editEndTime = (TimePickerButton) view.findViewById(R.id.editEndTime);
		editPermissionDate = (DatePickerButton) view.findViewById(R.id.editPermissionDate);
		editReasons = (EditText) view.findViewById(R.id.editReasons);
		textManager = (TextView) view.findViewById(R.id.textManager);
		view.findViewById(R.id.buttonApply).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onApply();

			}
		});
		view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Goes through the private oncancel, which, like onCancel, only calls
				// closeFragment.
				oncancel();
			}
		});

		// Html.fromHtml renders the manager name in bold; a null ManagerName would be concatenated
		// as the word null.
		String manager = "Your permission would be approved by <b>" + ManagerName + "</b>";
		textManager.setText(Html.fromHtml(manager));

	}
	/**
	 * Validation stops at the first problem: missing date, missing start, missing end, or a start
	 * not strictly before the end. For example, a start of 14:00 and an end of 13:30 shows "Enter
	 * start time before end time" and sends nothing.
	 */
	private void onApply()
	{
		Date Permissiondate = editPermissionDate.getDate();
		Date perstartTime = editStartTime.getTime();
		Date perEndTime = editEndTime.getTime();

		if(Permissiondate == null) {
			showToast("Enter permission date");
		} else if(perstartTime == null) {
			showToast("Enter permission start time");
		} else if(perEndTime == null) {
			showToast("Enter permission end time");
		}else if (!perstartTime.before(perEndTime)) {
			showToast("Enter start time before end time");
		}
		else
		{
			PermissionOnDutyService service = new PermissionOnDutyService(getActivity());
			
			String reason = editReasons.getText().toString().trim();
			// Cleared before the call so that a reply delivered during ApplyPermission is detected
			// afterwards.
			requestCompleted = false;
			service.ApplyPermission(Permissiondate, perstartTime, perEndTime, reason, this);
			
			// No dialog is shown if the reply is already in, and an existing dialog reference is
			// not replaced.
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
	private void oncancel()
	{
		closeFragment();
	}

	/**
	 * Puts the type into the arguments under TYPE for onCreate to read.
	 */
	public static MyRequestPermissionFragment createFragment(int type)
	{
		MyRequestPermissionFragment fragment = new MyRequestPermissionFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(TYPE, type);
		fragment.setArguments(bundle);
		return fragment;
	}
	/**
	 * The Integer result is ignored; the success dialog's button closes the form, and nothing is
	 * shown when the fragment has no activity.
	 */
	@Override
	public void onRequestCompleted(Integer data) {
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
			DialogHelper.showDialog(getActivity(), "Apply Permission", "Permission applied successfully", listener);
		}

	}
	
	/**
	 * Does nothing when detached, so the deferred close from onCreate or a late dialog button
	 * cannot dereference a missing activity.
	 */
	protected void closeFragment() {
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity != null) {
			activity.openSlidingPane();
			activity.removeFragment(this);
		}
	}
	
	/**
	 * On failure the server message is shown and the form stays open for another attempt.
	 */
	@Override
	public void onRequestFailed(String message)
	{
		requestCompleted = true;
		if(progressDialog != null) progressDialog.dismiss();
		progressDialog = null;
		if(getActivity() != null)
		{
			DialogHelper.showDialog(getActivity(), "Apply Permission", message);
		}
	}
}

/*
 * Dialog that collects the details of a person referred for a job opening and a résumé file, then
 * submits them through EIPService. The job id comes from the arguments set by createFragment. The
 * Upload button opens a system file chooser, and onActivityResult turns the chosen URI into a path
 * and shows the file name. The path is saved across recreation. Submit checks each field in turn
 * and sends the referral only when all four are filled.
 */
package crystal.mobilewallet.eip.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import crystal.mobilewallet.R;
import crystal.mobilewallet.eip.service.EIPService;
import crystal.util.FileTypeHelper;

import java.io.File;
import java.net.URISyntaxException;

public class ReferJobOpeningDialogFragment extends DialogFragment {

	private static final String JOB_ID = "jobId";

	private static final String FILE_PATH = "FilePath";

	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult to recognise
	 * the chooser's result.
	 */
	private static final int ACTIVITY_CHOOSE_FILE = 1;
	private int jobid;
	private EIPService service;
	private TextView no_file_selected;
	/**
	 * Path of the chosen résumé, null until a file is picked; onSaveInstanceState saves it and
	 * onCreateDialog restores it.
	 */
	private String filePath;
	private ImageView imgOfSelectedFile;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null && getArguments().containsKey(JOB_ID)) {
			jobid = getArguments().getInt(JOB_ID);
		}
		service = new EIPService(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(FILE_PATH, filePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if(savedInstanceState!=null)
		{
			filePath = savedInstanceState.getString(FILE_PATH);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Employee Details");

		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.eip_jobopening_refer_popup, null, false);
		final EditText empName = (EditText) v.findViewById(R.id.editTextEmployeeName);
		final EditText empNumber = (EditText) v
				.findViewById(R.id.editTextNumber);
		final EditText workingCmpny = (EditText) v
				.findViewById(R.id.editTextCurrentlyWorkingin);
		no_file_selected = (TextView) v.findViewById(R.id.nofileSelected);
		Button upload = (Button) v.findViewById(R.id.uploadBtn);
		upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Asks for content of any MIME type, wrapped in a chooser; the result returns to
				// this fragment's onActivityResult under ACTIVITY_CHOOSE_FILE.
				Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				Intent i = Intent.createChooser(intent, "Choose a file");
				startActivityForResult(i, ACTIVITY_CHOOSE_FILE);
			}
		});
		builder.setView(v);
		builder.setNegativeButton("Cancel", null);
		// Placeholder listener; the real handler is attached after show() so the dialog stays open on validation errors
		builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		builder.setCancelable(false);
		final AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(true);
		final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in the order name, number, company, then file. The first empty one
				// shows a toast and returns without dismissing, so the user can correct it.
				if (empName != null&&empName.length()!=0) {
					if (empNumber != null&&empNumber.length()!=0) {
						if(workingCmpny != null&&workingCmpny.length()!=0)
						{

							if (filePath != null && filePath.length()!=0) {
								// The success toast and dismissal follow the service call
								// directly, without looking at any result from it.
								service.ReferJobOpening(jobid,empName.getText().toString(), empNumber.getText().toString(), workingCmpny.getText().toString(), filePath);
								Toast toast=Toast.makeText(getActivity(), "Mail sent successfully",Toast.LENGTH_SHORT);
								toast.show();
								dialog.dismiss();
							}
							else
							{
								Toast toast2=Toast.makeText(getActivity(), "Please attach resume", Toast.LENGTH_SHORT);
								toast2.show();
								// Makes the file label visible so the user sees that no résumé is
								// attached.
								no_file_selected.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							Toast toast2=Toast.makeText(getActivity(), "Please fill  the current working company", Toast.LENGTH_SHORT);
							toast2.show();
						}
					}
					else {
						Toast toast=Toast.makeText(getActivity(), "Please fill  employee number", Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				else
				{
					Toast toast1=Toast.makeText(getActivity(), "Please fill employee name", Toast.LENGTH_SHORT);
					toast1.show();
				}

			}
		});
		return dialog;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case ACTIVITY_CHOOSE_FILE: {
				// Any other result code, such as a cancelled chooser, leaves the earlier path and
				// label unchanged.
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = data.getData();
					try {
						filePath  = FileTypeHelper.getPath(getActivity(),uri);
						showFileName();
					} catch (URISyntaxException e) {
					}
				}
				break;
			}
		}
	}
	private void showFileName()  {
		// Shows only the last path segment; for example, "/sdcard/Download/cv.pdf" displays as
		// "cv.pdf".
		File ff=new File(filePath);
		String name=ff.getName();
		no_file_selected.setText(name);
    }
	/**
	 * Puts the job id into the arguments, where onCreate reads it back into jobid.
	 */
	public static ReferJobOpeningDialogFragment createFragment(int id) {
		ReferJobOpeningDialogFragment fragment = new ReferJobOpeningDialogFragment();
		Bundle arguments=new Bundle();
		arguments.putInt(JOB_ID, id);
		fragment.setArguments(arguments);
		return fragment;
	}
}

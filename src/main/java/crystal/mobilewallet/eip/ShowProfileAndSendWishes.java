/*
 * Shows one associate's profile, passed in the starting Intent, and lets the user send them a wish
 * message through EIPService. onCreate reads the AllAnniversaries bean and a type string from the
 * extras and finishes at once if either is missing. Otherwise it inflates the layout, binds the
 * TextViews in setUpViews and fills them in loadData. The Send Wishes menu item opens a dialog,
 * and the entered message goes to EIPService.SendWishes together with the employee code and the
 * type.
 */
package crystal.mobilewallet.eip;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import crystal.mobilewallet.R;
import crystal.mobilewallet.eip.beans.AllAnniversaries;
import crystal.mobilewallet.eip.service.EIPService;
import crystal.mobilewallet.util.AlertDialogBuilder;
import crystal.mobilewallet.util.Helper;
import crystal.util.Constants;

@SuppressWarnings("deprecation")
public class ShowProfileAndSendWishes extends ActionBarActivity {

	/**
	 * These are bound in setUpViews and stay null until then, so loadData must run after it.
	 */
	private TextView textAssociateId, textFirstName, textLastName, textGender, textDob, textDoj, textDepartment, textCostCentre,
			textLocation, textDesignation, textPayGroup;
	private AllAnniversaries object;
	private EIPService service;
    /**
     * Intent extra keys: DATA carries the AllAnniversaries bean, and TYPE carries the string
     * passed on as the third SendWishes argument.
     */
    public static final String DATA = "Data";
    public static final String TYPE = "types";
	private String types;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		object = (AllAnniversaries) getIntent().getSerializableExtra(DATA);
        types = (String) getIntent().getSerializableExtra(TYPE);
        // The type is checked before the bean. finish() does not end onCreate, so the else
        // branches are what keep the layout and service from being set up when the Intent is bad.
        if (types == null) {
            Toast.makeText(this, "Types are not recieved", Toast.LENGTH_SHORT).show();
            finish();
        } else if (object == null) {
			Toast.makeText(ShowProfileAndSendWishes.this, "Unable to process",Toast.LENGTH_SHORT).show();
			finish();
		} else {
			setContentView(R.layout.show_profile_wishing_layout);
			// The service is created only on this path, and sendWishes relies on it having been
			// set here.
			service = new EIPService(getBaseContext());
			setUpViews();
			loadData(object);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_back, menu);
		inflater.inflate(R.menu.menu_exit, menu);
		inflater.inflate(R.menu.menu_send_wishes, menu);
		inflater.inflate(R.menu.menu_settings, menu);
		// menuExit is hidden right after inflation, so its case in onOptionsItemSelected is not
		// reached through this menu.
		menu.findItem(R.id.menuExit).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuBack:
			onBackPressed();
			break;
		case R.id.menuExit:
			Helper.exitApplication(this);
			break;
		case R.id.menuActionHelp:
			Helper.openUserDocument(this);
			break;
        case R.id.menuWishes:
			sendWishes(object);
			break;

		}
		return super.onOptionsItemSelected(item);
	}

    private void loadData(AllAnniversaries object) {

		textPayGroup.setText(object.getPayGroup());
		textAssociateId.setText(object.getEmployeeCode());
		textFirstName.setText(object.getFirstName());

		// A null or empty last name shows "---", while the optional fields below fall back to a
		// single "-".
		if (object.getLastName() == null || object.getLastName().length() == 0)
			textLastName.setText("---");
		else
			textLastName.setText(object.getLastName());
		// Gender, date of birth and date of joining are used without null checks, so the bean must
		// carry all three.
		textGender.setText(object.getGenderType().toString());
		textDob.setText(Constants.DATE_FORMAT.format(object.getDob()));
		textDoj.setText(Constants.DATE_FORMAT.format(object.getDoj()));
		textDepartment.setText(object.getDepartment());

		if (object.getCostCentre() != null && object.getCostCentre().length() != 0)
			textCostCentre.setText(object.getCostCentre() );
		else
			textCostCentre.setText("-");

		if (object.getLocation() != null && object.getLocation().length() != 0)
			textLocation.setText(object.getLocation());
		else
			textLocation.setText("-");

		if (object.getDesignation() != null && object.getDesignation().length() != 0)
			textDesignation.setText(object.getDesignation());
		else
			textDesignation.setText("-");

	}

    /**
     * The dialog is shown first, and only then is the positive button fetched, because
     * AlertDialog.getButton returns the button once the dialog has been shown. The Send action
     * itself is added to that button below.
     */
    protected void sendWishes(final AllAnniversaries object) {
        AlertDialogBuilder builder = new AlertDialogBuilder(ShowProfileAndSendWishes.this);
		builder.setTitle("Send wishes");
        LayoutInflater inflater = builder.getLayoutInflater();
		View view = inflater.inflate(R.layout.eip_wishes_popup_layout, null, false);
        final EditText message = (EditText) view.findViewById(R.id.editTextMessage);
		builder.setView(view);
		builder.setNegativeButton("Cancel", null);
		builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// replaced below so the dialog stays open when the message is empty
			}
		});
		builder.setCancelable(false);
		final AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A message of only spaces counts as empty. A valid message is sent as typed,
				// without trimming.
				if (message.getText().toString().trim().equals("")){
					Toast.makeText(getBaseContext(), "Please fill all the values", Toast.LENGTH_SHORT).show();
				} else {
					// After the message is sent, the dialog is dismissed, the success toast is
					// shown and the activity closes, returning to the screen that started it.
					dialog.dismiss();
					service.SendWishes(object.getEmployeeCode(), message.getText().toString(), types);
					Toast.makeText(getBaseContext(), "Mail sent successfully", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}

    /**
     * Looks up views in the layout set by setContentView, so it must run after that call and
     * before loadData.
     */
    private void setUpViews() {
        textPayGroup = (TextView) findViewById(R.id.textPayGroup);
		textAssociateId = (TextView) findViewById(R.id.textAssociateId);
		textFirstName = (TextView) findViewById(R.id.textFirstName);
		textLastName = (TextView) findViewById(R.id.textLastName);
		textGender = (TextView) findViewById(R.id.textGender);
		textDob = (TextView) findViewById(R.id.textDob);
		textDoj = (TextView) findViewById(R.id.textDoj);
		textDepartment = (TextView) findViewById(R.id.textDepartment);
		textCostCentre = (TextView) findViewById(R.id.textCostCentre);
		textLocation = (TextView) findViewById(R.id.textLocation);
		textDesignation = (TextView) findViewById(R.id.textDesignation);
	}
}

/*
 * Shows one employee profile record in a fragment, grouped into company, bank, statutory,
 * permanent-address and present-address sections. When the activity is created, setUpView binds
 * the child views, fillLastSync labels the last sync time, and loadData asks EmployeeService for
 * the profile, with this fragment as the listener. The result arrives in onRequestCompleted or
 * onRequestFailed. The refresh menu action runs a one-task ManualSync; on success it reloads with
 * refresh set to true and relabels the sync time. The progressDialog field is shared by the
 * refresh and load paths: each path creates a dialog only when the field is null, and every
 * callback dismisses it and resets it to null.
 */
package crystal.mobilewallet.olms.fragment.mine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import crystal.mobilewallet.BaseActivity;
import crystal.mobilewallet.R;
import crystal.mobilewallet.olms.beans.MyProfile;
import crystal.mobilewallet.service.EmployeeService;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.util.Helper;
import crystal.util.Constants;
import crystal.util.DialogHelper;
import crystal.webservice.IRequestListener;
import crystal.webservice.service.SyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements IRequestListener so that EmployeeService can hand back either the profile list or a
 * failure message through the two callbacks at the end of the class.
 */
public class MyProfileFragment extends Fragment implements
		IRequestListener<List<MyProfile>> {

	/**
	 * Created in onCreate and used for three things: the profile request, the last-sync date and
	 * the refresh sync task.
	 */
	private EmployeeService service;
	/**
	 * A null value means no dialog is showing. Every success and failure path dismisses the dialog
	 * and sets this back to null, so the next request can open a fresh one.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Holds the first element of the most recent non-empty result. It stays null until then, and
	 * while it is null displayViews hides the whole root view.
	 */
	MyProfile profile;

	/**
	 * loadData sets this to false before calling getMyProfile, and both callbacks set it to true.
	 * If the callback runs before getMyProfile returns, loadData sees true and does not open a
	 * dialog that no later callback would dismiss.
	 */
	private boolean requestCompleted = false;
	/**
	 * Company-section labels, filled by createCompanyDetailsView. A blank value shows "---"
	 * instead of hiding the label.
	 */
	private TextView textPayGroup, textAssociateCode, textFirstName,
			textLastName, textGender, textFatherName, textDateOfBirth,
			textDateOfJoin, textOfficialEMail, textDepart, textDesgn,
			textLocation, textGrade, textCostCentre, textPlaceOfTaxDeduction,
			textManagerCode, textManagerName, textMobileNo;
	/**
	 * Bank-section and statutory-section labels, filled by createBankDetailsView and
	 * createStatutoryDetailsView with the same "---" rule for blank values.
	 */
	private TextView textBankName, textBankAccountNumber, textBankIFCSCode,
			textPaymentMode, textPFNumber, textPFApplicableFrom,
			textESILocation, textPTaxLocation, textPANCardNumber,
			textGratuityApplicable, textConfirmationPeriod,
			textDateofRetirement, textPFApplicable, textESINumber,
			textESIDispensary, textLWFLocation, textTaxApplicable,
			textJoiningNoticePeriodDays, textDateofConfirmation,
			textDateofProbationary;
	/**
	 * Rows and labels of the permanent-address block. Here blank values hide their row instead of
	 * showing "---".
	 */
	private View layoutPermenentAddr, layoutTempEmail, layoutCityPincode,
			layoutTempPhone;
	private TextView textAddr, textCity, textDistrict, textState,
			textCityPincode, textEmail, textPhone;
	/**
	 * The present-address block and its phone row, which are hidden and shown in the same way as
	 * the permanent-address ones.
	 */
	private View layoutPresentAddr, layoutPresentPhone;
	private TextView textPresentAddr, textPresentCity, textPresentDistrict,
			textPresentState, textPerPhone;

	private TextView textLastSync;

	/**
	 * The root view inflated in onCreateView. setUpView looks up every child view inside it, so it
	 * must be set before onActivityCreated runs.
	 */
	private View view;
	private static final String EMPLOYEE_CODE = null;

	/**
	 * Creates the service before any view callback needs it. Calling setHasOptionsMenu makes the
	 * host call onCreateOptionsMenu for this fragment.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new EmployeeService(getActivity());
		setHasOptionsMenu(true);

	}

	// Create menu with the refresh action
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh, menu);
		// The shared refresh menu resource also contains a help item, which this screen hides.
		menu.findItem(R.id.action_help).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	// Called on refresh button clicked
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_refresh:
			onRefershClicked();
			break;
		}
		// Handling the refresh item does not consume the event; the returned value always comes
		// from the superclass.
		return super.onOptionsItemSelected(item);
	}

	// Refresh my profile
	private void onRefershClicked() {
		Context context = getActivity().getApplicationContext();
		// Both overrides close and clear the shared dialog first. On success, clearing the field
		// before loadData lets loadData open its own "Loading..." dialog.
		ManualSync sync = new ManualSync(getActivity()) {

			@Override
			protected void syncFailed() {
				if (MyProfileFragment.this.progressDialog != null)
					MyProfileFragment.this.progressDialog.dismiss();
				MyProfileFragment.this.progressDialog = null;
				showToast("Unable to refresh");
			}

			@Override
			protected void syncCompleted() {
				if (MyProfileFragment.this.progressDialog != null)
					MyProfileFragment.this.progressDialog.dismiss();
				MyProfileFragment.this.progressDialog = null;
				// Passes refresh as true through to getMyProfile after the sync, then updates the
				// label so it shows the new sync date.
				loadData(true);
				fillLastSync();

			}
		};
		// The list holds a single task built from the profile sync helper, with the application
		// context and this ManualSync passed to it.
		List<SyncTask> taskList = new ArrayList<SyncTask>();
		taskList.add(service.getMyProfileSyncHelper().getSyncTask(context,
				sync, false));
		// ProgressDialog.show with indeterminate and cancelable both true. The user can back out
		// of the dialog, but the sync itself keeps running.
		if (progressDialog == null)
			progressDialog = ProgressDialog.show(this.getActivity(), null,
					"Refreshing...", true, true);
		// Runs after the dialog exists, so a completion or failure callback always finds a dialog
		// it can dismiss.
		sync.start(taskList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment host adds the returned view to the container
		// itself.
		view = inflater.inflate(R.layout.profile_layout, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setUpView must run first, because fillLastSync and the display methods reached from
		// loadData use the fields it assigns and would otherwise hit null references.
		setUpView();
		fillLastSync();
		loadData(false);
	}

	// Function to set last sync for my profile
	private void fillLastSync() {
		// A null date means the profile has never been synced, and the label then shows the
		// not_yet_synced string.
		Date lastSync = service.getMyProfileLastSync();
		if (lastSync == null)
			textLastSync.setText(R.string.not_yet_synced);
		else
			textLastSync.setText(Helper.formatLastSync(lastSync));

	}

	/**
	 * Casts the host to BaseActivity, which throws ClassCastException under any other activity. It
	 * then opens the sliding pane before removing this fragment.
	 */
	protected void closeFragment() {
		BaseActivity activity = (BaseActivity) this.getActivity();
		activity.openSlidingPane();
		activity.removeFragment(this);
	}

	// Function to display toast for particular string
	private void showToast(String string) {
		Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
	}

	// Function to display my profile layout
	private void displayViews() {
		// A null profile hides the entire root view, for example when the first result comes back
		// empty. After a later empty result, the earlier profile is still set and stays on screen.
		if (profile == null) {
			view.setVisibility(View.GONE);
		}

		else {
			view.setVisibility(View.VISIBLE);

			createCompanyDetailsView();
			createBankDetailsView();
			createStatutoryDetailsView();
			createPermanentAddressDetailsView();
			createPresentAddressDetailsView();
		}
	}

	// Function to display present address details for profile layout
	public void createPresentAddressDetailsView() {
		if ((profile.getCurAddress() == null || profile.getCurAddress()
				.equals(""))
				&& (profile.getCurCity() == null || profile.getCurCity()
						.equals(""))
				&& (profile.getCurDistrict() == null || profile.getCurDistrict()
						.equals(""))
				&& (profile.getCurState() == null || profile.getCurState()
						.equals(""))
				&& (profile.getCurPhone() == null || profile.getCurPhone()
						.equals(""))) {
			layoutPresentAddr.setVisibility(View.GONE);

		}

		else {
			layoutPresentAddr.setVisibility(View.VISIBLE);
		}

		if (profile.getCurAddress() == null || profile.getCurAddress().equals(""))
			textPresentAddr.setVisibility(View.GONE);
		else {
			textPresentAddr.setVisibility(View.VISIBLE);
			textPresentAddr.setText(profile.getCurAddress());
		}

		if (profile.getCurCity() == null || profile.getCurCity().equals(""))
			textPresentCity.setVisibility(View.GONE);
		else {
			textPresentCity.setVisibility(View.VISIBLE);
			textPresentCity.setText(profile.getCurCity());
		}

		if (profile.getCurDistrict() == null
				|| profile.getCurDistrict().equals(""))
			textPresentDistrict.setVisibility(View.GONE);
		else {
			textPresentDistrict.setVisibility(View.VISIBLE);
			textPresentDistrict
					.setText(profile.getCurDistrict());
		}

		if (profile.getCurState() == null
				|| profile.getCurState().equals(""))
			textPresentState.setVisibility(View.GONE);
		else {
			textPresentState.setVisibility(View.VISIBLE);
			textPresentState.setText(profile.getCurState());
		}

		// The phone test toggles the surrounding layoutPresentPhone row, while the number itself
		// goes into textPerPhone.
		if (profile.getCurPhone() == null
				|| profile.getCurPhone().equals(""))
			layoutPresentPhone.setVisibility(View.GONE);
		else {
			layoutPresentPhone.setVisibility(View.VISIBLE);
			textPerPhone.setText(profile.getCurPhone());
		}
	}

	// Function to display permanent address details for profile layout
	public void createPermanentAddressDetailsView() {
		if ((profile.getPerAddress() == null || profile.getPerAddress()
				.equals(""))
				&& (profile.getPerCity() == null || profile.getPerCity()
						.equals(""))
				&& (profile.getPerDistrict() == null || profile
						.getPerDistrict().equals(""))
				&& (profile.getPerState() == null || profile.getPerState()
						.equals(""))
				&& (profile.getPerPincode() == null || profile.getPerPincode()
						.equals(""))
				&& (profile.getPerPhone() == null || profile.getPerPhone()
						.equals(""))
				&& (profile.getPerMailId() == null || profile.getPerMailId()
						.equals(""))) {
			layoutPermenentAddr.setVisibility(View.GONE);
		}

		else {
			layoutPermenentAddr.setVisibility(View.VISIBLE);
		}

		if (profile.getPerAddress() == null
				|| profile.getPerAddress().equals(""))
			textAddr.setVisibility(View.GONE);
		else {
			textAddr.setVisibility(View.VISIBLE);
			textAddr.setText(profile.getPerAddress());
		}

		if (profile.getPerCity() == null || profile.getPerCity().equals(""))
			textCity.setVisibility(View.GONE);
		else {
			textCity.setVisibility(View.VISIBLE);
			textCity.setText(profile.getPerCity());
		}
		if (profile.getPerDistrict() == null
				|| profile.getPerDistrict().equals(""))
			textDistrict.setVisibility(View.GONE);
		else {
			textDistrict.setVisibility(View.VISIBLE);
			textDistrict.setText(profile.getPerDistrict());
		}

		if (profile.getPerState() == null || profile.getPerState().equals(""))
			textState.setVisibility(View.GONE);
		else {
			textState.setVisibility(View.VISIBLE);
			textState.setText(profile.getPerState());
		}

		// The pincode goes into textCityPincode and is shown or hidden through its
		// layoutCityPincode row.
		if (profile.getPerPincode() == null
				|| profile.getPerPincode().equals(""))
			layoutCityPincode.setVisibility(View.GONE);
		else {
			layoutCityPincode.setVisibility(View.VISIBLE);
			textCityPincode.setText(profile.getPerPincode());
		}

		if (profile.getPerPhone() == null || profile.getPerPhone().equals(""))
			layoutTempPhone.setVisibility(View.GONE);
		else {
			layoutTempPhone.setVisibility(View.VISIBLE);
			textPhone.setText(profile.getPerPhone());
		}

		if (profile.getPerMailId() == null
				|| profile.getPerMailId().equals(""))
			layoutTempEmail.setVisibility(View.GONE);
		else {
			layoutTempEmail.setVisibility(View.VISIBLE);
			textEmail.setText(profile.getPerMailId());
		}
	}

	// Function to display Statutory details for profile layout
	public void createStatutoryDetailsView() {
		if (profile.getpFNumber() == null || profile.getpFNumber().equals(""))
			textPFNumber.setText("---");
		else {
			textPFNumber.setVisibility(View.VISIBLE);
			textPFNumber.setText(profile.getpFNumber());
		}

		if (profile.getpFApplicableFrom() == null
				|| profile.getpFApplicableFrom().equals(""))
			textPFApplicableFrom.setText("---");
		else {
			textPFApplicableFrom.setVisibility(View.VISIBLE);
			textPFApplicableFrom.setText(profile.getpFApplicableFrom());
		}

		if (profile.getEsiLocation() == null
				|| profile.getEsiLocation().equals(""))
			textESILocation.setText("---");
		else {
			textESILocation.setVisibility(View.VISIBLE);
			textESILocation.setText(profile.getEsiLocation());
		}

		if (profile.getPtaxLocation() == null
				|| profile.getPtaxLocation().equals(""))
			textPTaxLocation.setText("---");
		else {
			textPTaxLocation.setVisibility(View.VISIBLE);
			textPTaxLocation.setText(profile.getPtaxLocation());
		}

		if (profile.getPanno() == null || profile.getPanno().equals(""))
			textPANCardNumber.setText("---");
		else {
			textPANCardNumber.setVisibility(View.VISIBLE);
			textPANCardNumber.setText(profile.getPanno());
		}

		if (profile.getGratuityApplicable() == null
				|| profile.getGratuityApplicable().equals(""))
			textGratuityApplicable.setText("---");
		else {
			textGratuityApplicable.setVisibility(View.VISIBLE);
			textGratuityApplicable.setText(profile.getGratuityApplicable());
		}

		if (profile.getConfimationPeriod() == null
				|| profile.getConfimationPeriod().equals(""))
			textConfirmationPeriod.setText("---");
		else {
			textConfirmationPeriod.setVisibility(View.VISIBLE);
			textConfirmationPeriod.setText(profile.getConfimationPeriod());
		}

		// Dates, unlike the other values, are written through Constants.DATE_FORMAT rather than as
		// plain text.
		if (profile.getDor() == null || profile.getDor().equals(""))
			textDateofRetirement.setText("---");
		else {
			textDateofRetirement.setVisibility(View.VISIBLE);
			textDateofRetirement.setText(Constants.DATE_FORMAT.format(profile
					.getDor()));
		}

		if (profile.getpFApplicable() == null
				|| profile.getpFApplicable().equals(""))
			textPFApplicable.setText("---");
		else {
			textPFApplicable.setVisibility(View.VISIBLE);
			textPFApplicable.setText(profile.getpFApplicable());
		}

		if (profile.getEsiNumber() == null
				|| profile.getEsiNumber().equals(""))
			textESINumber.setText("---");
		else {
			textESINumber.setVisibility(View.VISIBLE);
			textESINumber.setText(profile.getEsiNumber());
		}

		if (profile.getEsiDispensary() == null
				|| profile.getEsiDispensary().equals(""))
			textESIDispensary.setText("---");
		else {
			textESIDispensary.setVisibility(View.VISIBLE);
			textESIDispensary.setText(profile.getEsiDispensary());
		}

		if (profile.getlWFLocation() == null
				|| profile.getlWFLocation().equals(""))
			textLWFLocation.setText("---");
		else {
			textLWFLocation.setVisibility(View.VISIBLE);
			textLWFLocation.setText(profile.getlWFLocation());
		}

		if (profile.getTaxApplicable() == null
				|| profile.getTaxApplicable().equals(""))
			textTaxApplicable.setText("---");
		else {
			textTaxApplicable.setVisibility(View.VISIBLE);
			textTaxApplicable.setText(profile.getTaxApplicable());
		}

		// Double.toString always returns a non-empty string, so this test always picks the else
		// branch and the notice period is always written.
		if (Double.toString(profile.getNoticePeriod()) == null
				|| Double.toString(profile.getNoticePeriod()).equals(""))
			textJoiningNoticePeriodDays.setText("---");
		else {
			textJoiningNoticePeriodDays.setVisibility(View.VISIBLE);
			textJoiningNoticePeriodDays.setText(profile.getNoticePeriod() + "");
		}

		if (profile.getDoc() == null || profile.getDoc().equals(""))
			textDateofConfirmation.setText("---");
		else {
			textDateofConfirmation.setVisibility(View.VISIBLE);
			textDateofConfirmation.setText(Constants.DATE_FORMAT.format(profile
					.getDoc()));
		}

		if (profile.getDop() == null || profile.getDop().equals(""))
			textDateofProbationary.setText("---");
		else {
			textDateofProbationary.setVisibility(View.VISIBLE);
			textDateofProbationary.setText(Constants.DATE_FORMAT.format(profile
					.getDop()));
		}

	}

	// Function to display bank details for profile layout
	public void createBankDetailsView() {
		if (profile.getBankName() == null || profile.getBankName().equals(""))
			textBankName.setText("---");
		else {
			textBankName.setVisibility(View.VISIBLE);
			textBankName.setText(profile.getBankName());
		}

		if (profile.getAccountNo() == null || profile.getAccountNo().equals(""))
			textBankAccountNumber.setText("---");
		else {
			textBankAccountNumber.setVisibility(View.VISIBLE);
			textBankAccountNumber.setText(profile.getAccountNo());
		}

		if (profile.getiFSCCode() == null || profile.getiFSCCode().equals(""))
			textBankIFCSCode.setText("---");
		else {
			textBankIFCSCode.setVisibility(View.VISIBLE);
			textBankIFCSCode.setText(profile.getiFSCCode());
		}

		if (profile.getPayMode() == null || profile.getPayMode().equals(""))
			textPaymentMode.setText("---");
		else {
			textPaymentMode.setVisibility(View.VISIBLE);
			textPaymentMode.setText(profile.getPayMode());
		}

	}

	// Function to display company details for profile layout
	public void createCompanyDetailsView() {
		if (profile.getPayGroupName() == null
				|| profile.getPayGroupName().equals(""))
			textPayGroup.setText("---");
		else {
			textPayGroup.setVisibility(View.VISIBLE);
			textPayGroup.setText(profile.getPayGroupName());
		}

		// The test uses the string form of getAssociateID, which is never empty, so the else
		// branch always runs and writes getAssociateCode concatenated with an empty string.
		if (Integer.toString(profile.getAssociateID()) == null
				|| Integer.toString(profile.getAssociateID()).equals(""))
			textAssociateCode.setText("---");
		else {
			textAssociateCode.setVisibility(View.VISIBLE);
			textAssociateCode.setText(profile.getAssociateCode() + "");
		}
		if (profile.getFirstName() == null || profile.getFirstName().equals(""))
			textFirstName.setText("---");
		else {
			textFirstName.setVisibility(View.VISIBLE);
			textFirstName.setText(profile.getFirstName());
		}

		if (profile.getLastName() == null || profile.getLastName().equals(""))
			textLastName.setText("---");
		else {
			textLastName.setVisibility(View.VISIBLE);
			textLastName.setText(profile.getLastName());
		}

		if (profile.getGenderType() == null
				|| profile.getGenderType().equals(""))
			textGender.setText("---");
		else {
			textGender.setVisibility(View.VISIBLE);
			textGender.setText(profile.getGenderType().toString());
		}

		if (profile.getFatherName() == null
				|| profile.getFatherName().equals(""))
			textFatherName.setText("---");
		else {
			textFatherName.setVisibility(View.VISIBLE);
			textFatherName.setText(profile.getFatherName());
		}

		if (profile.getDateOfBirth() == null
				|| profile.getDateOfBirth().equals(""))
			textDateOfBirth.setText("---");
		else {
			textDateOfBirth.setVisibility(View.VISIBLE);
			textDateOfBirth.setText(Constants.DATE_FORMAT.format(profile
					.getDateOfBirth()));
		}

		if (profile.getDateOfJoining() == null
				|| profile.getDateOfJoining().equals(""))
			textDateOfJoin.setText("---");
		else {
			textDateOfJoin.setVisibility(View.VISIBLE);
			textDateOfJoin.setText(Constants.DATE_FORMAT.format(profile
					.getDateOfJoining()));
		}

		if (profile.getOffMailId() == null
				|| profile.getOffMailId().equals(""))
			textOfficialEMail.setText("---");
		else {
			textOfficialEMail.setVisibility(View.VISIBLE);
			textOfficialEMail.setText(profile.getOffMailId());
		}

		if (profile.getDepartment() == null
				|| profile.getDepartment().equals(""))
			textDepart.setText("---");
		else {
			textDepart.setVisibility(View.VISIBLE);
			textDepart.setText(profile.getDepartment());
		}

		if (profile.getDesignation() == null
				|| profile.getDesignation().equals(""))
			textDesgn.setText("---");
		else {
			textDesgn.setVisibility(View.VISIBLE);
			textDesgn.setText(profile.getDesignation());
		}

		if (profile.getLocation() == null || profile.getLocation().equals(""))
			textLocation.setText("---");
		else {
			textLocation.setVisibility(View.VISIBLE);
			textLocation.setText(profile.getLocation());
		}

		if (profile.getAssociateGrade() == null
				|| profile.getAssociateGrade().equals(""))
			textGrade.setText("---");
		else {
			textGrade.setVisibility(View.VISIBLE);
			textGrade.setText(profile.getAssociateGrade());
		}

		if (profile.getCostCentre() == null
				|| profile.getCostCentre().equals(""))
			textCostCentre.setText("---");
		else {
			textCostCentre.setVisibility(View.VISIBLE);
			textCostCentre.setText(profile.getCostCentre());
		}

		if (profile.getMetro() == null || profile.getMetro().equals(""))
			textPlaceOfTaxDeduction.setText("---");
		else {
			textPlaceOfTaxDeduction.setVisibility(View.VISIBLE);
			textPlaceOfTaxDeduction.setText(profile.getMetro());
		}

		if (profile.getManagerCode() == null
				|| profile.getManagerCode().equals(""))
			textManagerCode.setText("---");
		else {
			textManagerCode.setVisibility(View.VISIBLE);
			textManagerCode.setText(profile.getManagerCode());
		}

		if (profile.getManagerName() == null
				|| profile.getManagerName().equals(""))
			textManagerName.setText("---");
		else {
			textManagerName.setVisibility(View.VISIBLE);
			textManagerName.setText(profile.getManagerName());
		}

		if (profile.getMobileNo() == null || profile.getMobileNo().equals(""))
			textMobileNo.setText("---");
		else {
			textMobileNo.setVisibility(View.VISIBLE);
			textMobileNo.setText(profile.getMobileNo());
		}

	}

	// Function to set up all the view use in my profile layout
	private void setUpView() {

		textPayGroup = (TextView) view.findViewById(R.id.textPayGroup);
		textAssociateCode = (TextView) view
				.findViewById(R.id.textAssociateCode);
		textFirstName = (TextView) view.findViewById(R.id.textFirstName);
		textLastName = (TextView) view.findViewById(R.id.textLastName);
		textGender = (TextView) view.findViewById(R.id.textGender);
		textFatherName = (TextView) view.findViewById(R.id.textFatherName);
		textDateOfBirth = (TextView) view.findViewById(R.id.textDateOfBirth);
		textDateOfJoin = (TextView) view.findViewById(R.id.textDateOfJoin);
		textOfficialEMail = (TextView) view.findViewById(R.id.textOfficialEMail);
		textDepart = (TextView) view.findViewById(R.id.textDepart);
		textDesgn = (TextView) view.findViewById(R.id.textDesgn);
		textLocation = (TextView) view.findViewById(R.id.textLocation);
		textGrade = (TextView) view.findViewById(R.id.textGrade);
		textCostCentre = (TextView) view.findViewById(R.id.textCostCentre);
		textPlaceOfTaxDeduction = (TextView) view
				.findViewById(R.id.textPlaceOfTaxDeduction);
		textManagerCode = (TextView) view.findViewById(R.id.textManagerCode);
		textManagerName = (TextView) view.findViewById(R.id.textManagerName);
		textMobileNo = (TextView) view.findViewById(R.id.textMobileNo);

		textBankName = (TextView) view.findViewById(R.id.textBankName);
		textBankAccountNumber = (TextView) view
				.findViewById(R.id.textBankAccountNumber);
		textBankIFCSCode = (TextView) view.findViewById(R.id.textBankIFCSCode);
		textPaymentMode = (TextView) view.findViewById(R.id.textPaymentMode);

		textPFNumber = (TextView) view.findViewById(R.id.textPFNumber);
		textPFApplicableFrom = (TextView) view
				.findViewById(R.id.textPFApplicableFrom);
		textESILocation = (TextView) view.findViewById(R.id.textESILocation);
		textPTaxLocation = (TextView) view.findViewById(R.id.textPTaxLocation);
		textPANCardNumber = (TextView) view
				.findViewById(R.id.textPANCardNumber);
		textGratuityApplicable = (TextView) view
				.findViewById(R.id.textGratuityApplicable);
		textConfirmationPeriod = (TextView) view
				.findViewById(R.id.textConfirmationPeriod);
		textDateofRetirement = (TextView) view
				.findViewById(R.id.textDateofRetirement);
		textPFApplicable = (TextView) view.findViewById(R.id.textPFApplicable);
		textESINumber = (TextView) view.findViewById(R.id.textESINumber);
		textESIDispensary = (TextView) view.findViewById(R.id.textESIDispensary);
		textLWFLocation = (TextView) view.findViewById(R.id.textLWFLocation);
		textTaxApplicable = (TextView) view.findViewById(R.id.textTaxApplicable);
		textJoiningNoticePeriodDays = (TextView) view
				.findViewById(R.id.textJoiningNoticePeriodDays);
		textDateofConfirmation = (TextView) view.findViewById(R.id.textDateofConfirmation);
		textDateofProbationary = (TextView) view.findViewById(R.id.textDateofProbationary);
		

		layoutPermenentAddr = (View) view.findViewById(R.id.layoutPermanentAddr);
		layoutTempEmail = (View) view.findViewById(R.id.layoutTempEmail);
		layoutCityPincode = (View) view.findViewById(R.id.layoutCityPincode);
		layoutTempPhone = (View) view.findViewById(R.id.layoutTempPhone);
		textAddr = (TextView) view.findViewById(R.id.textAddr);
		textCity = (TextView) view.findViewById(R.id.textCity);
		textDistrict = (TextView) view.findViewById(R.id.textDistrict);
		textState = (TextView) view.findViewById(R.id.textState);
		textCityPincode = (TextView) view.findViewById(R.id.textCityPincode);
		textEmail = (TextView) view.findViewById(R.id.textEmail);
		textPhone = (TextView) view.findViewById(R.id.textPhone);

		layoutPresentAddr = (View) view.findViewById(R.id.layoutPresentAddr);
		layoutPresentPhone = (View) view.findViewById(R.id.layoutPresentPhone);
		textPresentAddr = (TextView) view.findViewById(R.id.textPresentAddr);
		textPresentCity = (TextView) view.findViewById(R.id.textPresentCity);
		textPresentDistrict = (TextView) view
				.findViewById(R.id.textPresentDistrict);
		textPresentState = (TextView) view.findViewById(R.id.textPresentState);
		textPerPhone = (TextView) view.findViewById(R.id.textPerPhone);

		// Both fillLastSync and the refresh success path write to this label.
		textLastSync = (TextView) view.findViewById(R.id.textLastSync);
	}

	/**
	 * Static, so it needs only a Context. It builds a confirmation dialog that cannot be
	 * cancelled, and dialing goes through ACTION_DIAL, which opens the dialer with the number
	 * filled in.
	 */
	public static void showCallDialog(final Context context, String name,
			final String phoneNo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Call !");
		builder.setMessage(" Are you want to call " + name + " ? ");
		builder.setNegativeButton("Cancel", null);
		builder.setPositiveButton("Call", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// With both cancel routes turned off, the dialog closes only through the two buttons.
		builder.setCancelable(false);
		final AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
		// getButton returns the buttons only after builder.show has created the dialog, so these
		// listeners must be attached after that call. Each one replaces the button's default
		// handling and dismisses the dialog itself.
		Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone number is appended to the "tel:" scheme exactly as passed in; for
				// example, "12345" becomes "tel:12345".
				Uri uri = Uri.parse("tel:" + phoneNo);
				context.startActivity(new Intent(Intent.ACTION_DIAL)
						.setData(uri));
				dialog.dismiss();

			}
		});
		button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

	}

	// Function to load data into the view
	public void loadData(boolean refresh) {
		this.requestCompleted = false;
		if (this.service.getMyProfile(refresh, this)) {
			if (!this.requestCompleted) {
				if (progressDialog == null)
					progressDialog = ProgressDialog.show(this.getActivity(),
							null, "Loading...", true, true);
				// Lets the user dismiss the loading dialog with an outside touch, while the
				// request goes on and its callback still runs later.
				progressDialog.setCanceledOnTouchOutside(true);
			}
		}
	}

	@Override
	public void onRequestCompleted(List<MyProfile> data) {
		this.requestCompleted = true;
		if (this.progressDialog != null)
			this.progressDialog.dismiss();
		this.progressDialog = null;

		if (data.size() > 0)
			profile = data.get(0);
		else
			Toast.makeText(getActivity(), "Unable to load Profile.",
					Toast.LENGTH_LONG).show();

		displayViews();
	}

	@Override
	public void onRequestFailed(String message) {
		this.requestCompleted = true;
		if (this.progressDialog != null)
			this.progressDialog.dismiss();
		this.progressDialog = null;
		DialogHelper.showDialog(this.getActivity(), null, message);
	}

}

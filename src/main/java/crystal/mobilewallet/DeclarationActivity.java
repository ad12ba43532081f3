/*
 * Builds and edits a tax declaration form: the form is fetched through EIPService, or taken from
 * the saved state after a restart. Each section becomes a header view and each subsection an input
 * row, all added to one flat layout. Row edits write their values straight back into the
 * TDSSubSection objects, so the in-memory tdsFormData always holds what is on screen. Declaring
 * first validates that model, then sends a clone of it. Three rows hand their input off to other
 * screens or a dialog: the rent section (result request code 1), attachments
 * (REQUEST_CODE_ATTACHMENT), and the housing-property dialog, which shares its computed figures
 * with the rows through activity fields.
 */
package crystal.mobilewallet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import crystal.mobilewallet.eip.beans.RentPaid;
import crystal.mobilewallet.eip.beans.TDSForm;
import crystal.mobilewallet.eip.beans.TDSSection;
import crystal.mobilewallet.eip.beans.TDSSubSection;
import crystal.mobilewallet.eip.service.EIPService;
import crystal.mobilewallet.util.AlertDialogBuilder;
import crystal.mobilewallet.util.Helper;
import crystal.util.DialogHelper;
import crystal.util.ViewHolderMap;
import crystal.views.AmountEditText;
import crystal.views.DecimalEditText;
import crystal.webservice.IRequestListener;

import java.util.ArrayList;
import java.util.List;

public class DeclarationActivity extends ActionBarActivity {
	/**
	 * Request code for AddAttachementsActivity. The house rent screen uses the literal 1 instead,
	 * so the two codes must stay distinct.
	 */
	private static final int REQUEST_CODE_ATTACHMENT = 52;
	/**
	 * Bundle key under which the whole form is saved across recreation.
	 */
	private static final String TDS_FORM = "TDSForm";
	/**
	 * Null until a fetch or restore completes. Null also forces readonly in fillTDSForm.
	 */
	private TDSForm tdsFormData;
	
	private EIPService service;
	private ProgressDialog dialog;
	private ViewGroup layout;
	/**
	 * Maps subsection id to its model object so an attachment result can find the row it belongs
	 * to. Ids are appended in creation order, and a repeated id (for example several rows with id
	 * 0) is replaced by the later row.
	 */
	private SparseArray<TDSSubSection> subSectionById;

	/**
	 * Row views kept so that results from other screens or the dialog can write into the right
	 * amount field. Each is null until a matching row is built.
	 */
	private View viewHouseRent;

	private View incomeFromHousingProperty;

	private View intrestOnHousingProperty;

	private View housingPropertyDialogView;
	
	/**
	 * Last figures computed in the housing-property dialog. getTDSSubSEction reads result to
	 * pre-fill the Income row when it is positive and the Interest row when it is negative.
	 */
	private double rebate = 0.0;
	private double result = 0.0;
	private double interestpaid = 0.0;
	
	
	/**
	 * Set by the fetch callbacks. If the callback has already run by the time GetTDSForm returns,
	 * the progress dialog is skipped.
	 */
	private boolean requestCompleted = false;
	
	/**
	 * Starts true, so the declare menu and the housing-property dialog stay off until a form that
	 * allows declaring has been loaded.
	 */
	private boolean readonly = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tds_listview_layout);
		
		// When LoginActivity.isExipred returns true, nothing is built and the service is never
		// created.
		if(!LoginActivity.isExipred(this)){
			subSectionById = new SparseArray<TDSSubSection>();
			layout = (ViewGroup) findViewById(R.id.layout);
			service = new EIPService(this);
			
			// On a fresh start the form is fetched. After recreation it is rebuilt from the saved
			// model without a network call.
			if(savedInstanceState == null){
				getTDSData();
			}else{
				tdsFormData = (TDSForm) savedInstanceState.getSerializable(TDS_FORM);
				fillTDSForm(tdsFormData);
			}
		}
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(TDS_FORM, tdsFormData);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result from HouseRentPaidActivity. The returned rent list replaces the form's list only
		// when present, and the total is shown in the rent row's amount field.
		if(requestCode==1 && resultCode == RESULT_OK){
			double rent = data.getDoubleExtra("result", 0.0);
			ArrayList<RentPaid> rentPaid = data.getParcelableArrayListExtra("RENT_PAID");
			
			if(rentPaid != null){
				tdsFormData.setRentPaid(rentPaid);
			}
			
			if(viewHouseRent != null){
				AmountEditText editText = (AmountEditText) ViewHolderMap.getViewHolder(viewHouseRent).getView(R.id.amountEdText);
				editText.setValue(rent);
			}
		}
		
		if(requestCode==REQUEST_CODE_ATTACHMENT && resultCode == RESULT_OK){
			// A missing extra gives id 0, which matches only a row registered with id 0.
			int subSectionId = data.getIntExtra("SubSectionID", 0);
			TDSSubSection subSection = subSectionById.get(subSectionId);
			if(subSection != null){
				subSection.setAttachments(data.getStringArrayListExtra("Attachments"));
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_back, menu);
		inflater.inflate(R.menu.menu_exit, menu);

		// The declare item exists only when editing is allowed. fillTDSForm calls
		// supportInvalidateOptionsMenu so this runs again once readonly is known.
		if (!readonly) {
			inflater.inflate(R.menu.menu_tds_declare, menu);
			menu.findItem(R.id.action_browse).setVisible(false);
		}
		return true;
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

		case R.id.action_declare:
			ValidateAndDeclaration();
			break;

		default:
			break;
		}
		return true;
	}

	private void ValidateAndDeclaration(){
		requestCompleted = false;
		/**
		 * Validating TDS form for proper value
		 */
		for(TDSSection section : tdsFormData.getSections()){
			for(TDSSubSection subSection: section.getSubSections()){
				if(section.getSectionName().equals("Child Education") && (subSection.getAmount() > 2)){
					Toast.makeText(this,"Child education only 2 children are eligible",Toast.LENGTH_LONG).show();
					return;
				}
			}
		}
		
		/**
		 * Calling Webservice to Declare TDS Form
		 */
		dialog = ProgressDialog.show(this, "","Uploading TDS Form...", true);
		
		// A clone is sent, so later edits on screen do not touch the object handed to the service.
		// Both callbacks dismiss the progress dialog; a false result dismisses it silently.
		service.DeclareTDSForm(tdsFormData.clone(), new IRequestListener<Boolean>() {
			
			
			@Override
			public void onRequestFailed(String message) {
				DialogHelper.showDialog(getContext(), null, message);
				
				if (dialog != null){ 
					dialog.dismiss();
				}
				dialog = null;
			}
			
			@Override
			public void onRequestCompleted(Boolean data) {
				
				if(data){
					DialogHelper.showDialog(getContext(),null, "TDS Form Declared Successfully");
				}
				if (dialog != null){ 
					dialog.dismiss();
				}
				dialog = null;
			}
		});
	}
	
	/**
	 * Returns the activity itself, for use inside anonymous listeners where this refers to the
	 * listener.
	 */
	protected Context getContext() {
		return this;
	}

	private void getTDSData() {
		service.GetTDSForm(new IRequestListener<TDSForm>(){
	
						@Override
						public void onRequestCompleted(TDSForm data) {
							fillTDSForm(data);
						
							if (dialog != null) 
								dialog.dismiss();
							dialog = null;
							requestCompleted = true;
						}

						@Override
						public void onRequestFailed(String message) {
							if (dialog != null)
								dialog.dismiss();
							dialog = null;
							
							// getBaseContext is used because this here is the listener, not a
							// Context.
							Toast.makeText(getBaseContext(), message,
									Toast.LENGTH_SHORT).show();
							requestCompleted = true;
						}

					});
		
		// The dialog is shown after the call so a synchronous callback cannot leave a dialog that
		// nobody dismisses.
		if(!requestCompleted){
			/**
			 * Show progress bar for loading
			 */
			dialog = ProgressDialog.show(this, "", "TDS form loading...",true);
		}
		
	}
	private void createSections(TDSForm tdsFormData){

		List<TDSSection> sections = tdsFormData.getSections();
		// Views are appended, not replaced, in list order: each section header is followed by its
		// own subsection rows.
		for(TDSSection tdsSection: sections){
			layout.addView(getTDSSEction(layout, tdsSection));
			
			List<TDSSubSection> subSections = tdsSection.getSubSections();
			for(TDSSubSection tdsSubSection: subSections ){
				layout.addView(getTDSSubSEction(layout, tdsSubSection,tdsSection,tdsFormData));
			}
		}
	}
	
	public View getTDSSubSEction(ViewGroup parent, final TDSSubSection entry, final TDSSection sectionEntry, final TDSForm tdsFormData) {
		// Inflates one subsection row and configures it from the entry. Its listeners write edits
		// back into entry, and the row is registered in subSectionById. Initial values are set
		// before the text watchers are attached, so filling the row does not trigger them.
		View convertView = getLayoutInflater().inflate(R.layout.tds_subsection_layout, parent, false);
		// Every row has the same field ids, so their saved view states would overwrite one another;
		// a restored form is rebuilt from tdsFormData instead.
		convertView.setSaveFromParentEnabled(false);

		ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
		final AmountEditText amountEditText = (AmountEditText) viewHolderMap.getView(R.id.amountEdText);
		final ImageButton attachementsBtn = (ImageButton) viewHolderMap.getImageButton(R.id.attachementsBtn);
		final DecimalEditText normalEditText = (DecimalEditText) viewHolderMap.getView(R.id.normalEdittext);
		
		// The attachment button appears only for a nonzero amount. The watchers below keep it in
		// step as the value changes.
		if (entry.getAmount() != 0) {
			amountEditText.setValue(entry.getAmount());
			attachementsBtn.setVisibility(View.VISIBLE);
		} else {
			attachementsBtn.setVisibility(View.GONE);
		}

		if (entry.getNote() != null && !entry.getNote().equals("")) {
			SpannableStringBuilder desc = new SpannableStringBuilder();
	        desc.append(entry.getSubSectionName());
	        // The note is appended in red after the name. The label is hidden only when the name
	        // is empty and the note is null.
	        desc.append(Html.fromHtml("<font color='#FF0000'>     (" + entry.getNote() + " )</font>"));
			viewHolderMap.getTextView(R.id.subsectionName).setText(desc);
		} else {
			viewHolderMap.getTextView(R.id.subsectionName).setText(entry.getSubSectionName());
		}
		
		// Id 0 rows have no amount field. The same rule is applied again at the end for rows
		// outside "Child Education".
		if (entry.getSubSectionId() == 0) {
			amountEditText.setVisibility(View.GONE);
		} else {
			amountEditText.setVisibility(View.VISIBLE);
		}
		
		if (entry.getSubSectionName().equals("") && entry.getNote() == null) {
			viewHolderMap.getView(R.id.subsectionName).setVisibility(View.GONE);
		} else {
			viewHolderMap.getView(R.id.subsectionName).setVisibility(View.VISIBLE);
		}
		
		// An unnamed subsection takes its section's name as the input hint.
		if(entry.getSubSectionName().equals("")){
			amountEditText.setHint(sectionEntry.getSectionName());
		} else {
			amountEditText.setHint(entry.getSubSectionName());	
		}
		// When editable, the Income row can no longer be typed into; a tap opens the
		// housing-property dialog instead. It is pre-filled only when the last computed result is
		// positive.
		if((entry.getSubSectionName().equals("Income From Housing Property")) && (readonly!=true)){
			incomeFromHousingProperty = convertView;
			
			amountEditText.setClickable(true);
			amountEditText.setFocusableInTouchMode(false);
			amountEditText.setKeyListener(null);
				
				if(result>0.0){
					amountEditText.setValue(result);
				}
			amountEditText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showIncomeFromHousingProperty();
					}
				});			
		}else{
			amountEditText.setClickable(false);
	    	amountEditText.setFocusableInTouchMode(true);
		}
		// The Interest row gets the same tap-to-open treatment and is pre-filled only when result
		// is negative.
		if((entry.getSubSectionName().equals("Interest On Housing Property"))&&(readonly!=true)){
			intrestOnHousingProperty = convertView;
			if(result<0.0){
				amountEditText.setValue(result);
			}
			amountEditText.setClickable(true);
			amountEditText.setFocusableInTouchMode(false);
			amountEditText.setKeyListener(null);
			amountEditText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showIncomeFromHousingProperty();
				}
			});
		}else if(convertView != incomeFromHousingProperty){
			amountEditText.setClickable(false);
	    	amountEditText.setFocusableInTouchMode(true);
		}
		
		// Every row in the rent section opens HouseRentPaidActivity. The total comes back through
		// onActivityResult under request code 1 and is written into the last such row, held in
		// viewHouseRent.
		if (sectionEntry.getSectionName().equals("House Rent Paid")) {
			viewHouseRent = convertView;
			amountEditText.setClickable(true);
			amountEditText.setFocusableInTouchMode(false);
			amountEditText.setKeyListener(null);
			amountEditText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(DeclarationActivity.this, HouseRentPaidActivity.class);
					i.putParcelableArrayListExtra("RENT_PAID", tdsFormData.getRentPaid());
					i.putExtra("canDeclare",tdsFormData.isCanDeclare());
					DeclarationActivity.this.startActivityForResult(i, 1);
				}
			});
		}
		// Child Education rows use the plain decimal field, limited to one integer digit and no
		// fractions, so entries run from 0 to 9. The declare check then rejects anything above 2.
		if (sectionEntry.getSectionName().equals("Child Education")) {
			if (entry.getAmount() > 0.0) {
				normalEditText.setValue(entry.getAmount());
			}
				
					amountEditText.setVisibility(View.GONE);
					normalEditText.setVisibility(View.VISIBLE);
					normalEditText.setMaxFractionDigits(0);
					normalEditText.setMaxIntDigits(1);
			
		}else{
			amountEditText.setVisibility(entry.getSubSectionId() == 0 ? View.GONE : View.VISIBLE);
			normalEditText.setVisibility(View.GONE);
		}
		
		attachementsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onAttachmentClick(entry, sectionEntry, tdsFormData);
			}
		});
		
		amountEditText.setHintTextColor(Color.LTGRAY);
		
		// Each edit stores the parsed amount into the model, so the next declare sends it. An
		// amount of 0 or less hides the attachment button.
		amountEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				double amount = amountEditText.getAmount();
				
				if(amount > 0){
					attachementsBtn.setVisibility(View.VISIBLE);
				} else {
					attachementsBtn.setVisibility(View.GONE);
				}
				
				entry.setAmount(amount);
			}
		});
		normalEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				double amount = normalEditText.getValue();
				
				if(amount > 0){
					attachementsBtn.setVisibility(View.VISIBLE);
				} else {
					attachementsBtn.setVisibility(View.GONE);
				}
				
				entry.setAmount(amount);
			}
		});
		// Registration happens last, so attachment results can reach every built row.
		subSectionById.append(entry.getSubSectionId(), entry);
		return convertView;
	}
	public void showToast(){
		Toast.makeText(getBaseContext(),"Updation Disabled", Toast.LENGTH_LONG).show();
	}
	
	protected void onAttachmentClick(TDSSubSection entry, TDSSection sectionEntry, TDSForm tdsFormData) {
		Intent i = new Intent(this, AddAttachementsActivity.class);
		i.putStringArrayListExtra("Attachments",entry.getAttachments());
		i.putExtra("SubSectionID", entry.getSubSectionId());
		i.putExtra("SectionID", sectionEntry.getSectionId());
		i.putExtra("canDeclare",tdsFormData.isCanDeclare());
		startActivityForResult(i, REQUEST_CODE_ATTACHMENT);
	}
	
	protected void dialogLimit(double limit) {
		// Shows the given limit appended to a fixed message.
		DialogHelper.showDialog(this, "Limit Crossed", "Please enter amount less than (amount) "+limit);
	}
	
	/**
	 * Both labels start hidden and are shown only when there is text: the name when non-empty, the
	 * note when non-null and non-empty, wrapped in parentheses.
	 */
	private View getTDSSEction(ViewGroup parent, TDSSection entry) {
		View convertView = getLayoutInflater().inflate(R.layout.tds_section_layout, parent, false);

		ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
		viewHolderMap.getTextView(R.id.sectionName).setVisibility(View.GONE);
		viewHolderMap.getTextView(R.id.sectionNote).setVisibility(View.GONE);
		
		if(!entry.getSectionName().equals("")){
			viewHolderMap.getTextView(R.id.sectionName).setText(entry.getSectionName());
			viewHolderMap.getTextView(R.id.sectionName).setVisibility(View.VISIBLE);
		}
		if(entry.getNote() != null && !entry.getNote().equals("")){
			viewHolderMap.getTextView(R.id.sectionNote).setText("("+entry.getNote()+")");
			viewHolderMap.getTextView(R.id.sectionNote).setVisibility(View.VISIBLE);
		}

		return convertView;
	}
	
	
	/**
	 * Opens a dialog that derives the housing-property figure. rebate is 30% of (annual rental
	 * value − municipal tax), and result is that net minus the rebate minus interest paid.
	 * Example: rent 100000, tax 10000 → net 90000, rebate 27000; with interest 200000 the result
	 * is 63000 − 200000 = −137000. That gives the interest label and, on Save, goes to the
	 * Interest row.
	 */
	public void showIncomeFromHousingProperty(){
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle("Income From Housing Property");
        
        
        LayoutInflater inflater = builder.getLayoutInflater();
        View view = inflater.inflate(R.layout.income_from_housing_property_view, null,false);
        
        final AmountEditText annualRentalValue = (AmountEditText) view.findViewById(R.id.editTextAnnualRentalValue);
        final AmountEditText municipalTax = (AmountEditText) view.findViewById(R.id.editTextMunicipalTax);
        final AmountEditText asRebate = (AmountEditText) view.findViewById(R.id.editTextAsRebate);
        final AmountEditText interestPaid = (AmountEditText) view.findViewById(R.id.editTextInterestPaid);
        final AmountEditText incomeFrom = (AmountEditText) view.findViewById(R.id.editTextIncomeFrom);
        // Kept so changeIncomeTextviewTitle can find the label inside this dialog.
        this.housingPropertyDialogView = view;
        
        // Tapping the income field recomputes from the current inputs and refreshes the label.
        // Tapping the interest field recomputes without refreshing the label.
        incomeFrom.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rebate = (annualRentalValue.getAmount() - municipalTax.getAmount())*0.30;
				interestpaid=interestPaid.getAmount();
				result = (annualRentalValue.getAmount()-municipalTax.getAmount() -rebate - interestpaid);
				
				asRebate.setValue(rebate);
				incomeFrom.setValue(result);
				changeIncomeTextviewTitle(result);
			}			
        });
        
        interestPaid.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rebate = (annualRentalValue.getAmount() - municipalTax.getAmount())*0.30;
				interestpaid=interestPaid.getAmount();
				result = (annualRentalValue.getAmount()-municipalTax.getAmount() -rebate - interestpaid);
				
				asRebate.setValue(rebate);
				incomeFrom.setValue(result);
			}			
        });
      // Every callback on the interest field recomputes, including beforeTextChanged, so the
      // figures refresh on each keystroke.
      interestPaid.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				setAmountValues(annualRentalValue, municipalTax,asRebate, interestPaid, incomeFrom);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				setAmountValues(annualRentalValue, municipalTax,asRebate, interestPaid, incomeFrom);
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setAmountValues(annualRentalValue, municipalTax,asRebate, interestPaid, incomeFrom);
			}

			private void setAmountValues(final AmountEditText annualRentalValue,
					final AmountEditText municipalTax,
					final AmountEditText asRebate,
					final AmountEditText interestPaid,
					final AmountEditText incomeFrom) {
				rebate = (annualRentalValue.getAmount() - municipalTax.getAmount())*0.30;
				interestpaid=interestPaid.getAmount();
				result = (annualRentalValue.getAmount()-municipalTax.getAmount() -rebate - interestpaid);
				changeIncomeTextviewTitle(result);
				asRebate.setValue(rebate);
				incomeFrom.setValue(result);
			}
		});
      municipalTax.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rebate = (annualRentalValue.getAmount() - municipalTax.getAmount())*0.30;
				interestpaid=interestPaid.getAmount();
				result = (annualRentalValue.getAmount()-municipalTax.getAmount() -rebate - interestpaid);
				changeIncomeTextviewTitle(result);
				asRebate.setValue(rebate);
				incomeFrom.setValue(result);
			}			
        });
      // Same recompute on every change of the municipal tax field. Changes to annual rental value
      // are picked up only through these watchers or the click handlers.
      municipalTax.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				setAmountValues(annualRentalValue, municipalTax,asRebate, interestPaid, incomeFrom);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				setAmountValues(annualRentalValue, municipalTax,asRebate, interestPaid, incomeFrom);
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setAmountValues(annualRentalValue, municipalTax,asRebate, interestPaid, incomeFrom);
			}

			private void setAmountValues(final AmountEditText annualRentalValue,
					final AmountEditText municipalTax,
					final AmountEditText asRebate,
					final AmountEditText interestPaid,
					final AmountEditText incomeFrom) {
				rebate = (annualRentalValue.getAmount() - municipalTax.getAmount())*0.30;
				interestpaid=interestPaid.getAmount();
				result = (annualRentalValue.getAmount()-municipalTax.getAmount() -rebate - interestpaid);
				changeIncomeTextviewTitle(result);
				asRebate.setValue(rebate);
				incomeFrom.setValue(result);
			}
		});
             
      builder.setView(view);

        builder.setNegativeButton("Close", null);

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A positive result goes to the Income row and a negative one to the Interest row,
				// and the other row is cleared. A zero result is written to neither row.
				result = incomeFrom.getAmount();
				
				if(result > 0.0){
					if(incomeFromHousingProperty != null){
						AmountEditText editText = (AmountEditText) ViewHolderMap.getViewHolder(incomeFromHousingProperty).getView(R.id.amountEdText);
						editText.setValue(result);
					}
					if(intrestOnHousingProperty != null){
						((AmountEditText) ViewHolderMap.getViewHolder(intrestOnHousingProperty).getView(R.id.amountEdText)).setValue(0.0);
					}
				} else if(result < 0.0){
					if(incomeFromHousingProperty != null){
						((AmountEditText) ViewHolderMap.getViewHolder(incomeFromHousingProperty).getView(R.id.amountEdText)).setValue(0.0);
					}
					if(intrestOnHousingProperty != null){
						AmountEditText editText = (AmountEditText) ViewHolderMap.getViewHolder(intrestOnHousingProperty).getView(R.id.amountEdText);
						editText.setValue(result);
					}
				}
				
				dialog.dismiss();
			}
        });
        
        builder.setCancelable(false);
        
		AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Positive results show the income label and negative ones the interest label. Zero leaves the
	 * label as it was.
	 */
	protected void changeIncomeTextviewTitle(double resultData) {
		if(resultData>0.0){
			if(housingPropertyDialogView!=null){			
				TextView t=(TextView) ViewHolderMap.getViewHolder(housingPropertyDialogView).getView(R.id.income_textview);
				t.setText("Income From House Property:");
				}
		}
		if(resultData<0.0){
			if(housingPropertyDialogView!=null){			
				TextView t=(TextView) ViewHolderMap.getViewHolder(housingPropertyDialogView).getView(R.id.income_textview);
				t.setText("Intrest On House Property:");
			}
		}
	}

	/**
	 * Entry point for both fetched and restored data. A null form, or one that cannot be declared,
	 * makes the screen read-only. Views are built only for a non-null form, and the menu is
	 * rebuilt in every case so the declare item matches readonly.
	 */
	public void fillTDSForm(TDSForm data){
		tdsFormData = data;
		
		readonly = tdsFormData == null || !tdsFormData.isCanDeclare();
		
		if(tdsFormData != null){
			createSections(tdsFormData);
		}
		
		supportInvalidateOptionsMenu();
	}
}

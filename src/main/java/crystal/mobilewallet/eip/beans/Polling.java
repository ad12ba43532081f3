/*
 * Stores one poll as a row of the Polling table and shows it as a card through ICard. getView
 * chooses between a results view and an end-date view by comparing endDate with todaysDate.
 * onClick opens a vote dialog that sends the choice through EIPService.SaveUserPoll. onDismiss
 * sets the dismiss flag and writes the object back through the polling table helper. pollType
 * picks the answer labels in both the card and the dialog.
 */
package crystal.mobilewallet.eip.beans;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;

import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.eip.service.EIPService;
import crystal.mobilewallet.fragment.ICard;
import crystal.mobilewallet.util.AlertDialogBuilder;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.util.ViewHolderMap;
import crystal.util.sqlite.TableHelper;
import crystal.util.sqlite.annotations.Table;
import crystal.webservice.annotation.DateFormat;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.IsID;
import crystal.webservice.service.annotation.Sync;

import java.util.Date;

@Table(dataSet=WalletDatabase.class, name="Polling", autoIncrementID=false, version=1)
@Sync(syncID="SyncPolling",isSecure=true,syncEvery=60*1000L)
public class Polling implements ICard{
	
	@SerializedName("PollingId")	
	@IsID
	@FieldName("pollingId")
	private int pollingId;
	
	@SerializedName("Description")	
	@FieldName("description")
	private String description;
	
	@SerializedName("StartDate")	
	@DateFormat(format="dd/MM/yyyy")
	@FieldName("startDate")
	private Date startDate;
	
	@SerializedName("EndDate")	
	@DateFormat(format="dd/MM/yyyy")
	@FieldName("endDate")
	private Date endDate;
	
	@SerializedName("PollType")	
	@FieldName("pollType") 
	private String pollType;
	
	/**
	 * These counts are shown as received, and voting here does not change them.
	 */
	@SerializedName("PositiveCount")	
	@FieldName("positiveCount")
	private int positiveCount ;
	
	@SerializedName("NegativeCount")	
	@FieldName("negativeCount")
	private int negativeCount ;

	@SerializedName("Active")
	@FieldName("active")
	private boolean active;
	
	@SerializedName("ResultAvailDays")	
	@FieldName("resultAvailDays")
	private int resultAvailDays;
	
	@SerializedName("ResultDisplay")	
	@FieldName("resultDisplay")
	private boolean resultDisplay;	
	
	/**
	 * This is captured once, when the instance is created; Gson runs the field initializers
	 * through the implicit no-argument constructor. A card shown later still compares against that
	 * captured value.
	 */
	public Date todaysDate = DateTimeHelper.getTodayDate();

	@FieldName("dismiss")
	private boolean dismiss=false;
	
	public int getPollingId() {
		return pollingId;
	}

	public String getDescription() {
		return description;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getPollType() {
		return pollType;
	}

	public int getPositiveCount() {
		return positiveCount;
	}

	public int getNegativeCount() {
		return negativeCount;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public int getResultAvailDays() {
		return resultAvailDays;
	}

	public boolean isResultDisplay() {
		return resultDisplay;
	}
	@Override
	public boolean isDismiss() {
		return dismiss;
	}

	public void setDismiss(boolean dismiss) {
		this.dismiss = dismiss;
	}
	
	/**
	 * The layout is inflated only for a null view, and otherwise the recycled view is refilled.
	 * Both branches give all three layouts an explicit visibility, so nothing carries over from
	 * the card the view showed before.
	 */
	@Override
	public View getView(Context context, LayoutInflater inflater, View view,
			ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.eip_polling_card_layout, parent, false);
			}
			ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(view);
			final View positiveLayout = viewHolder.getView(R.id.layoutPositive);
			final View negetiveLayout = viewHolder.getView(R.id.layoutNegetive);
			final View endDateLayout = viewHolder.getView(R.id.layoutEndDate);
			TextView agreeOrYesTextview = viewHolder.getTextView(R.id.textAorY); 
			TextView disagreeOrNoTextview = viewHolder.getTextView(R.id.textDorN);
			TextView positiveVotes = viewHolder.getTextView(R.id.countOfPositiveVotes); 
			TextView negetiveVotes = viewHolder.getTextView(R.id.countOfNegetiveVotes);
			
			// A question mark is appended, so "Extend hours" shows as "Extend hours?".
			viewHolder.getTextView(R.id.textPollingDescription).setText(getDescription()+"?");
			// Results are shown only once the poll has ended and result display is enabled
			if (getEndDate().before(todaysDate) && isResultDisplay()) {				
				// In the worked case, an endDate one day before todaysDate with resultDisplay true
				// shows the counts. An endDate equal to todaysDate is not before it, so the end
				// date shows instead. before() compares to the millisecond.
				positiveLayout.setVisibility(View.VISIBLE);
				negetiveLayout.setVisibility(View.VISIBLE);
				endDateLayout.setVisibility(View.GONE);
				positiveVotes.setText(""+getPositiveCount());
				negetiveVotes.setText(""+getNegativeCount());
			
				// pollType must be non-null here. Exactly "AD" gives the Agree/Disagree labels,
				// and any other value gives Yes/No.
				if(getPollType().equals("AD")){
					 agreeOrYesTextview.setText("Agree"); 
					 disagreeOrNoTextview.setText("Disagree");
				 }
				 else{
					 agreeOrYesTextview.setText("Yes"); 
					 disagreeOrNoTextview.setText("No");
				 }
			}
			else{
				endDateLayout.setVisibility(View.VISIBLE);
				positiveLayout.setVisibility(View.GONE);
				negetiveLayout.setVisibility(View.GONE);
				// The before() check above already requires endDate to be non-null.
				viewHolder.getTextView(R.id.textEndDate).setText(Constants.DATE_FORMAT.format(getEndDate()));
			}
			return view;
	}
	/**
	 * Every poll card reports the fixed provider id 3.
	 */
	@Override
	public int getProviderId() {
		return 3;
	}
	@Override
	public int getId() {
		return pollingId;
	}
	
	/**
	 * The dialog is built with the builder's themed inflater. Cancel has a null listener, so it
	 * only closes the dialog.
	 */
	@Override
	public void onClick(final Context context) {
		AlertDialogBuilder builder = new AlertDialogBuilder(context);
		final Context themeContext = builder.getThemeContext();
		builder.setTitle("Vote");
		LayoutInflater inflater = builder.getLayoutInflater();
		View view=inflater.inflate(R.layout.eip_vote_popup, null, false);
		TextView qsnText = (TextView) view.findViewById(R.id.textPollingQuestion);
		qsnText.setText(description+"?");
		final RadioButton radioPositive = (RadioButton) view.findViewById(R.id.radioPositive);
		final RadioButton radioNegative = (RadioButton) view.findViewById(R.id.radioNegative);
		
		if(pollType.equals("AD")){
			radioPositive.setText("Agree");
			radioNegative.setText("Disagree");
		}
		else{
			radioPositive.setText("Yes");
			radioNegative.setText("No");
		}
		builder.setView(view);
		builder.setNegativeButton("Cancel", null);
		// This listener does nothing itself. Registering the positive button is what lets
		// getButton(BUTTON_POSITIVE) return it after show(), and the real handler is attached
		// there.
		builder.setPositiveButton("Vote", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {				
			}
		});
		builder.setCancelable(true);
		final AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(true);	
		// Replace the default listener so the dialog stays open until an option is chosen
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// With neither option checked, a toast asks for a choice and the dialog stays
				// open.
				if(!radioPositive.isChecked() && !radioNegative.isChecked()){
					Toast.makeText(themeContext, "Select your opinion", Toast.LENGTH_SHORT).show();
				}
				else{
					EIPService eipService=new EIPService(themeContext);
					// The second argument is true for the positive option and false for the
					// negative one. The vote does not change the counts or the dismiss flag.
					eipService.SaveUserPoll(pollingId, radioPositive.isChecked());
					dialog.dismiss();
				}
			}
		});
	}
	/**
	 * The flag is set before the write so that the stored row carries it. Any failure in getting
	 * or writing the table is dropped. The helper is closed in finally when one was obtained.
	 */
	@Override
	public void onDismiss(Context context) {
		EIPService eipService = new EIPService(context);
		setDismiss(true);
		TableHelper<Polling> database=null;
		try {
			database = eipService.getPollingDatabase();
			database.insertOrUpdate(null, this);
		} catch (Exception e) {
			return;
		}
		finally{
			if(database != null){
				database.close();
			}
		}		
	}
}

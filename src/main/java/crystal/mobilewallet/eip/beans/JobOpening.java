/*
 * Holds one job opening parsed from JSON through the @SerializedName keys, stores it as a row of
 * the JobOpening table, and shows it as a card through ICard. getView fills a new or recycled card
 * layout from the fields. onDismiss sets the dismiss flag and writes the whole object back through
 * the table helper from EIPService, so the flag is kept in storage.
 */
package crystal.mobilewallet.eip.beans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.eip.service.EIPService;
import crystal.mobilewallet.fragment.ICard;
import crystal.util.Constants;
import crystal.util.ViewHolderMap;
import crystal.util.sqlite.TableHelper;
import crystal.util.sqlite.annotations.Table;
import crystal.webservice.annotation.DateFormat;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.IsID;
import crystal.webservice.service.annotation.Sync;

import java.util.Date;

@Table(dataSet=WalletDatabase.class, name="JobOpening", autoIncrementID=false, version=1)
@Sync(syncID="SyncJobOpening",isSecure=true,syncEvery=60*1000L)
public class JobOpening  implements ICard{
	
	@SerializedName("JobOpeningsId")	
	@IsID
	@FieldName("jobOpeningsId")
	private int jobOpeningsId;
	
	@SerializedName("JobId")	
	@FieldName("jobId")
	private String jobId;
	
	@SerializedName("JobDescription")	
	@FieldName("jobDescription")
	private String jobDescription;
	
	@SerializedName("NumberOfOpenings")	
	@FieldName("numberOfOpenings")
	private int numberOfOpenings;
	
	@SerializedName("ExperienceRequired")	
	@FieldName("experienceRequired")
	private String experienceRequired;
	
	@SerializedName("DomainDetails")	
	@FieldName("domainDetails") 
	private String domainDetails;	

	@SerializedName("Remarks")	
	@FieldName("remarks")
	private String remarks;
	
	/**
	 * The incoming text is parsed day first with the pattern dd/MM/yyyy.
	 */
	@SerializedName("LastDate")	
	@DateFormat(format="dd/MM/yyyy")
	@FieldName("lastDate")
	private Date lastDate;
	
	@SerializedName("Active")
	@FieldName("active")
	private boolean active;
	
	/**
	 * This is false on a new instance, and only onDismiss turns it true.
	 */
	@FieldName("dismiss")
	private boolean dismiss=false;
	
	@Override
	public boolean isDismiss() {
		return dismiss;
	}
	public void setDismiss(boolean dismiss) {
		this.dismiss = dismiss;
	}
	
	public int getJobOpeningsId() {
		return jobOpeningsId;
	}
	
	public String getJobId() {
		return jobId;
	}

	public String getJobDescription() {
		return jobDescription;
	}

	public int getNumberOfOpenings() {
		return numberOfOpenings;
	}

	public String getExperienceRequired() {
		return experienceRequired;
	}

	public String getDomainDetails() {
		return domainDetails;
	}
	public String getRemarks() {
		return remarks;
	}
	public Date getLastDate() {
		return lastDate;
	}
	
	public boolean isActive() {
		return active;
	}
	/**
	 * The layout is inflated only when no recycled view is passed. jobId, description, domain and
	 * experience are trimmed, so they must be non-null. The opening count becomes text by
	 * concatenation, so 3 shows as "3".
	 */
	@Override
	public View getView(Context context, LayoutInflater inflater, View view,
			ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.eip_jobopenings_card_layout, parent, false);
			}
			ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(view);
			View remarks_row=viewHolder.getView(R.id.remarks_row);
			viewHolder.getTextView(R.id.textJobCode).setText(getJobId().trim());
			viewHolder.getTextView(R.id.textJobDescription).setText(getJobDescription().trim());
			viewHolder.getTextView(R.id.textDomain).setText(getDomainDetails().trim());
			viewHolder.getTextView(R.id.textExperience).setText(getExperienceRequired().trim());
			viewHolder.getTextView(R.id.textOpenings).setText(""+getNumberOfOpenings());
			// Both branches set the row's visibility, so a recycled view never keeps an earlier
			// card's remarks row. A null or zero-length remark hides the row.
			if (getRemarks() == null || getRemarks().length() == 0) {
				remarks_row.setVisibility(View.GONE);	
			}
			else {
				remarks_row.setVisibility(View.VISIBLE);
				viewHolder.getTextView(R.id.textRemarks).setText(getRemarks());
			}
			// lastDate is passed straight to the shared formatter, so it must be set.
			viewHolder.getTextView(R.id.textLastDate).setText(Constants.DATE_FORMAT.format(getLastDate()));
			return view;
	}
	/**
	 * Every job opening card reports the fixed provider id 0.
	 */
	@Override
	public int getProviderId() {
		return 0;
	}
	@Override
	public int getId() {
		return getJobOpeningsId();
	}
	@Override
	public void onClick(Context context) {
	}
	/**
	 * The flag is set before the write so that the stored row carries it. Any failure in getting
	 * or writing the table is dropped, which leaves the flag true only in memory. The helper is
	 * closed in finally whenever one was obtained.
	 */
	@Override
	public void onDismiss(Context context) {
		EIPService eipService = new EIPService(context);
		setDismiss(true);
		TableHelper<JobOpening> database=null;
		try {
			database = eipService.getJobOpeningDatabase();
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

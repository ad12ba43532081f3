/*
 * Leave balance record for one leave definition, stored in the local LeaveType table and
 * registered for sync under SyncLeaveTypes, keyed by leaveDefinitionId. Each field carries a Gson
 * name for JSON and a FieldName for its column. subtractLeaveDays adjusts the closing and used
 * balances in memory only.
 */
package crystal.mobilewallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobilewallet.beans.WalletDatabase;
import crystal.util.sqlite.annotations.Table;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.IsID;
import crystal.webservice.service.annotation.Sync;

@Table(name = "LeaveType", dataSet = WalletDatabase.class, version = 1, autoIncrementID = false)
@Sync(syncID = "SyncLeaveTypes", isSecure = true, syncEvery = 60 * 1000l)
public class LeaveType{

	@SerializedName("LeaveDefinitionId")
	@FieldName("leaveDefinitionId")
	@IsID
	private int leaveDefinitionId;

	@SerializedName("LeaveShortName")
	@FieldName("leaveShortName")
	private String leaveShortName;
	
	@SerializedName("Hidden")
	@FieldName("hidden")
	private boolean hidden ;

	@SerializedName("LeaveDescription")
	@FieldName("leaveDescription")
	private String leaveDescription;

	@SerializedName("OpeningBalance")
	@FieldName("openingBalance")
	private double openingBalance;

	@SerializedName("CreditDays")
	@FieldName("creditDays")
	private double creditDays;

	@SerializedName("UsedLeaves")
	@FieldName("usedLeaves")
	private double usedLeaves;

	@SerializedName("ClosingBalance")
	@FieldName("closingBalance")
	private double closingBalance;

	public boolean isHasOpening() {
		return hasOpening;
	}

	public void setHasOpening(boolean hasOpening) {
		this.hasOpening = hasOpening;
	}

	@SerializedName("HasOpening")
	@FieldName("hasOpening")
	private boolean hasOpening;

	public LeaveType() {

	}

	/**
	 * Argument order matters because several neighbours share a type: the four doubles are, in
	 * order, opening, credit, used and closing.
	 */
	public LeaveType(int leaveDefinitionId, String leaveShortName,boolean hidden,	  String leaveDescription, double openingBalance,
			double creditDays, double usedLeaves, double closingBalance, boolean hasOpening) {
		this.leaveDefinitionId = leaveDefinitionId;
		this.leaveShortName = leaveShortName;
    	this.hidden = hidden;
		this.leaveDescription = leaveDescription;
		this.openingBalance = openingBalance;
		this.creditDays = creditDays;
		this.usedLeaves = usedLeaves;
		this.closingBalance = closingBalance;
		this.hasOpening = hasOpening;
	}

	public boolean getHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public int getLeaveDefinitionId() {
		return leaveDefinitionId;
	}

	public String getLeaveShortName() {
		return leaveShortName;
	}

	public String getLeaveDescription() {
		return leaveDescription;
	}

	public double getOpeningBalance() {
		return openingBalance;
	}

	public double getCreditDays() {
		return creditDays;
	}

	public double getUsedLeaves() {
		return usedLeaves;
	}

	public double getClosingBalance() {
		return closingBalance;
	}
	
	/**
	 * Skips the change when openingBalance is zero or negative; otherwise it moves days from
	 * closing to used with no lower bound. For example, closing 6 and used 4, less 1.5, give 4.5
	 * and 5.5. Only this object changes; nothing is saved here.
	 */
	public void subtractLeaveDays(double days){
		if(openingBalance <= 0)
			return;
		closingBalance -= days;
		usedLeaves += days;
	}

	/**
	 * Returns the description, which is null after the no-argument constructor until data fills
	 * it.
	 */
	@Override
	public String toString() {
		return leaveDescription;
	}
}

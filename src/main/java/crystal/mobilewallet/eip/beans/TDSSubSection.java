package crystal.mobilewallet.eip.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One declarable line of a TDS section: the declared amount and the attachments that prove it.
 * Attachments are file paths on the device until DeclareTDSForm replaces them by references to the
 * uploaded zip entries.
 */
public class TDSSubSection implements Serializable, Cloneable {

	@SerializedName("SubSectionId")
	private int subSectionId;

	@SerializedName("SubSectionName")
	private String subSectionName;

	@SerializedName("Note")
	private String note;

	@SerializedName("Amount")
	private double amount;

	@SerializedName("Attachments")
	private ArrayList<String> attachments = new ArrayList<String>();

	public int getSubSectionId() {
		return subSectionId;
	}

	public String getSubSectionName() {
		return subSectionName;
	}

	public String getNote() {
		return note;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	/**
	 * Returns the held list itself, not a copy.
	 */
	public ArrayList<String> getAttachments() {
		return attachments;
	}

	public void setAttachments(ArrayList<String> attachments) {
		this.attachments = attachments;
	}
}

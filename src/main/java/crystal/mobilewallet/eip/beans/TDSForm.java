/*
 * Groups the parsed canDeclare flag with lists of TDSSection and RentPaid entries, and offers a
 * deep copy through clone.
 */
package crystal.mobilewallet.eip.beans;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import crystal.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TDSForm implements Serializable, Cloneable{
	
	@SerializedName("CanDeclare")
	private boolean canDeclare;
	
	@SerializedName("Sections")	
	private ArrayList<TDSSection> sections;
	
	@SerializedName("RentPaid")	
	private ArrayList<RentPaid> rentPaid;
	private static final long serialVersionUID = 1L;
	
	public boolean isCanDeclare() {
		return canDeclare;
	}

	/**
	 * This returns the held list itself, so a change made through it changes this form.
	 */
	public List<TDSSection> getSections() {
		return sections;
	}
	
	public ArrayList<RentPaid> getRentPaid() {
		return rentPaid;
	}
	public void setRentPaid(ArrayList<RentPaid> rentPaid) {
		this.rentPaid = rentPaid;
	}
	
	// Deep copy; falls back to this instance if copying fails
	@Override
	public TDSForm clone(){
		// Starting from this means a failed copy returns the original. The caller cannot tell
		// which one it got, because the failure is only logged.
		TDSForm tdsForm = this;
		try {
			tdsForm = (TDSForm) Util.copy(this);
		} catch (Exception e) {
			Log.e("Clone", "e", e);
		}
		return tdsForm;
	}
}

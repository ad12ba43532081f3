/*
 * Company record keyed by its server-given id, which is not auto-incremented, filled from JSON
 * keys CompanyId and CompanyName; it prints as its name.
 */
package crystal.mobilewallet.beans;

import com.google.gson.annotations.SerializedName;

import crystal.util.sqlite.annotations.Table;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.IsID;

@Table(name = "Company", autoIncrementID = false, dataSet = WalletDatabase.class, version = 1)
public class Company {
	
	@FieldName("companyId")  
	@SerializedName("CompanyId")
	@IsID private int companyId;

	@FieldName("companyName")
	@SerializedName("CompanyName")
	private String companyName;

	public int getCompanyId() {
		return companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	/**
	 * Anything that calls toString, such as a default list adapter, shows the company name; the
	 * result is null when no name was loaded.
	 */
	@Override
	public String toString() {
		return companyName;
	}
}

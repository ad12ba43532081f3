/*
 * Record for one magazine issue, filled by Gson through the @SerializedName keys and stored in the
 * Magazine table keyed by magazineId. It has only getters, so its values come solely from parsing
 * or loading.
 */
package crystal.mobilewallet.eip.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobilewallet.beans.WalletDatabase;
import crystal.util.sqlite.annotations.Table;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.IsID;

@Table(dataSet=WalletDatabase.class, name="Magazine", autoIncrementID=false, version=1)
public class Magazine 
{	
	@SerializedName("MagazineId")	
	@IsID
	@FieldName("magazineId")
	private int magazineId;
	
	@SerializedName("MagazineName")	
	@FieldName("magazineName")
	private String magazineName;
	
	/**
	 * Month and year are kept as the strings received, not as a Date.
	 */
	@SerializedName("Month")	
	@FieldName("month")
	private String month;
	
	@SerializedName("Year")	
	@FieldName("year")
	private String year;
	
	@SerializedName("Document")	
	@FieldName("document") 
	private String document;

	public int getMagazineId() {
		return magazineId;
	}

	public String getMagazineName() {
		return magazineName;
	}

	public String getMonth() {
		return month;
	}

	public String getYear() {
		return year;
	}

	public String getDocument() {
		return document;
	}
}

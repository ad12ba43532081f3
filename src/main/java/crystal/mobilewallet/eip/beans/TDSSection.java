/*
 * Holds one section of the form as parsed by Gson: its id, name, note and list of TDSSubSection
 * entries, exposed through getters only.
 */
package crystal.mobilewallet.eip.beans;

import com.google.gson.annotations.SerializedName;

import crystal.webservice.service.annotation.IsID;

import java.io.Serializable;
import java.util.List;

public class TDSSection implements Serializable, Cloneable {
	
	@SerializedName("SectionId")	
	@IsID
	private int sectionId;
	
	@SerializedName("SectionName")	
	private String sectionName;
	
	@SerializedName("Note")	
	private String note;
	
	@SerializedName("SubSections")	
	private List<TDSSubSection> subSections;
	
	public int getSectionId() {
		return sectionId;
	}
	public String getSectionName() {
		return sectionName;
	}
	public String getNote() {
		return note;
	}
	/**
	 * This returns the held list itself, not a copy.
	 */
	public List<TDSSubSection> getSubSections() {
		return subSections;
	}
}

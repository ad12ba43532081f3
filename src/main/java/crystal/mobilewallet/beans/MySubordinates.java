/*
 * Employee profile record stored in the MySubordinates table, keyed by employee id, filled from
 * JSON by Gson and marked for secure periodic sync. The birth and joining dates use the dd/MM/yyyy
 * pattern, while the marriage date stays a plain string. The gender string is turned into a
 * ProfileGenderTypeEnum on demand and cached in a field kept out of the table. The class
 * implements Serializable, so instances can pass through Java serialization.
 */
package crystal.mobilewallet.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobilewallet.olms.beans.ProfileGenderTypeEnum;
import crystal.util.sqlite.annotations.Table;
import crystal.webservice.annotation.DateFormat;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.IsID;
import crystal.webservice.service.annotation.NonDatabaseField;
import crystal.webservice.service.annotation.Sync;

import java.io.Serializable;
import java.util.Date;

/**
 * The key comes from the server rather than auto-increment, so each row's employeeId must be
 * distinct.
 */
@Table(name = "MySubordinates", autoIncrementID = false, dataSet = WalletDatabase.class, version = 1)
@Sync(isSecure = true, syncID = "SyncMySubordinates", syncEvery = 300000L)
public class MySubordinates implements Serializable{

	/**
	 * There is no setter; the id is set only through the long constructor or by reflection such as
	 * Gson.
	 */
	@FieldName("employeeId")  
	@SerializedName("EmployeeId")
	@IsID private int employeeId;

	@FieldName("username")
	@SerializedName("Username")
	private String username;

	@FieldName("offMailId")
	@SerializedName("OffMailId")
	private String offMailId;

	@FieldName("perMailId")
	@SerializedName("PerMailId")
	private String perMailId;
	
	@FieldName("employeeName")
	@SerializedName("EmployeeName")
	private String employeeName;

	@FieldName("fatherHusname")
	@SerializedName("FatherHusname")
	private String fatherHusname;
	
	/**
	 * Parsed with pattern dd/MM/yyyy, so "05/03/1990" means 5 March 1990, not May 3.
	 */
	@DateFormat(format="dd/MM/yyyy")
	@SerializedName("DOB")
	@FieldName("dateOfBirth")
	private Date dateOfBirth;

	@FieldName("gender")
	@SerializedName("Gender")
	private String gender;

	/**
	 * Starts null and is filled by getGenderType; NonDatabaseField keeps it out of the table.
	 */
	@NonDatabaseField
	private ProfileGenderTypeEnum genderType = null;

	/**
	 * Unlike the two Date fields, it is kept as raw text with no date pattern.
	 */
	@FieldName("marriageDate")
	@SerializedName("MarriageDate")
	private String marriageDate;

	/**
	 * Uses the same dd/MM/yyyy pattern as dateOfBirth, under JSON key DOJ.
	 */
	@DateFormat(format="dd/MM/yyyy")
	@SerializedName("DOJ")
	@FieldName("dateOfJoining")
	private Date dateOfJoining;

	@FieldName("department")
	@SerializedName("Department")
	private String department;

	@FieldName("designation")
	@SerializedName("Designation")
	private String designation;

	@FieldName("region")
	@SerializedName("Region")
	private String region;

	@FieldName("branch")
	@SerializedName("Branch")
	private String branch;

	@FieldName("location")
	@SerializedName("Location")
	private String location;

	/**
	 * Gson uses a no-argument constructor when one exists, so field initialisers such as
	 * genderType = null run on load.
	 */
	public MySubordinates() {
		super();
	}

	/**
	 * Sets every stored field except the two mail ids, which stay null until their setters run.
	 */
	public MySubordinates(int employeeId, String username, String employeeName, String fatherHusname, Date dateOfBirth, String gender, String marriageDate, Date dateOfJoining, String department, String designation, String region, String branch, String location) {
		this.employeeId = employeeId;
		this.username = username;
		this.employeeName = employeeName;
		this.fatherHusname = fatherHusname;
		this.dateOfBirth = dateOfBirth;
		this.gender = gender;
		this.marriageDate = marriageDate;
		this.dateOfJoining = dateOfJoining;
		this.department = department;
		this.designation = designation;
		this.region = region;
		this.branch = branch;
		this.location = location;
	}

	public String getOffMailId() {
		return offMailId;
	}

	public void setOffMailId(String offMailId) {
		this.offMailId = offMailId;
	}

	public String getPerMailId() {
		return perMailId;
	}

	public void setPerMailId(String perMailId) {
		this.perMailId = perMailId;
	}

	/**
	 * Derives the type from gender on the first call and returns the same value afterwards; a null
	 * result is looked up again on the next call.
	 */
	public ProfileGenderTypeEnum getGenderType() {
		if(genderType == null){
			genderType = ProfileGenderTypeEnum.getGenderType(gender);
		}
		return genderType;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public String getFatherHusname() {
		return fatherHusname;
	}

	public void setFatherHusname(String fatherHusname) {
		this.fatherHusname = fatherHusname;
	}

	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(Date dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getMarriageDate() {
		return marriageDate;
	}

	public void setMarriageDate(String marriageDate) {
		this.marriageDate = marriageDate;
	}

	public Date getDateOfJoining() {
		return dateOfJoining;
	}

	public void setDateOfJoining(Date dateOfJoining) {
		this.dateOfJoining = dateOfJoining;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getDesignation() {
		return designation;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getBranch() {
		return branch;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getEmployeeId() {
		return employeeId;
	}

}

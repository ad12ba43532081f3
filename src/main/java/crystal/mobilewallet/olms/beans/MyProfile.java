/*
 * Holds one associate's employee profile, mapped to JSON keys through Gson @SerializedName names
 * and to a local table through @FieldName names, with associateID marked as the identifier. An
 * instance is filled by the long constructor, by setters, or by Gson writing the fields directly;
 * mobileNo is not a constructor parameter and must be set separately. getGenderType turns the raw
 * gender text into an enum and caches it. When the onChanged hook runs, the profile's managerName
 * is copied into the shared Login singleton and that singleton is saved, so its manager name
 * follows the latest profile.
 */
package crystal.mobilewallet.olms.beans;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;

import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.util.sqlite.IDatabaseHelper;
import crystal.util.sqlite.annotations.Table;
import crystal.webservice.annotation.DateFormat;
import crystal.webservice.service.IChangeListener;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.FieldVersion;
import crystal.webservice.service.annotation.IsID;
import crystal.webservice.service.annotation.NonDatabaseField;
import crystal.webservice.service.annotation.Sync;

import java.util.Date;

/**
 * The table annotation names the MyProfile table at version 1 in WalletDatabase with
 * autoIncrementID false, so the key is the associateID carried by the record itself; the sync
 * annotation gives syncEvery as 60*1000L, that is 60000, under the ID SyncMyProfile with isSecure
 * set.
 */
@SuppressWarnings("unused")
@Table(name = "MyProfile", version = 1, dataSet = WalletDatabase.class,autoIncrementID = false)
@Sync(syncEvery = 60*1000L, syncID = "SyncMyProfile",isSecure=true)
public class MyProfile implements IChangeListener<MyProfile> {
	
	@NonDatabaseField
	private ProfileGenderTypeEnum genderType=null;
	/**
	 * Derives the enum from gender on the first call and reuses it afterwards; if the lookup
	 * returns null, it is repeated on every call. The cache is never cleared here, so if gender is
	 * later rewritten on this same object by direct field writes, the old enum is still returned
	 * until setGenderType(null) is called.
	 */
	public ProfileGenderTypeEnum getGenderType() {
		if(genderType==null){
			genderType=ProfileGenderTypeEnum.getGenderType(gender);
		}
		return genderType;
	}

	
	/**
	 * The only field in this class with a FieldVersion mark (version 5); the long constructor does
	 * not take it, so it stays null unless set through setMobileNo or by direct field writes.
	 */
	@SerializedName("MobileNo")
	@FieldName("mobileNo")
	@FieldVersion(version = 5)
	private String mobileNo;

	/**
	 * Copies each argument into the field of the same name, with no checks, so nulls are stored as
	 * they are; mobileNo and genderType are not parameters and stay null. Most parameters are
	 * neighbouring Strings, so two swapped arguments, for example firstName and lastName given in
	 * reverse order, still compile and land silently in the wrong fields.
	 */
	public MyProfile(int associateID, String payGroupName,
			String associateCode, String associateName, String firstName,
			String lastName, String gender, String fatherName,
			Date dateOfBirth, Date dateOfJoining, String offMailId,
			String department, String designation, String location,
			String associateGrade, String costCentre, String metro,
			String bankName, String accountNo, String iFSCCode, String payMode,
			String pFNumber, String pFApplicableFrom, String esiLocation,
			String ptaxLocation, String panno, String gratuityApplicable,
			String confimationPeriod, Date dor, String perAddress,
			String perCity, String perDistrict, String perState,
			String perPincode, String perPhone, String perMailId,
			String curAddress, String curCity, String curDistrict,
			String curState, String curPhone, String managerCode,
			String managerName, String pFApplicable, String esiNumber,
			String esiDispensary, String lWFLocation, String taxApplicable,
			double noticePeriod, Date doc, Date dop) {
		super();
		this.associateID = associateID;
		this.payGroupName = payGroupName;
		this.associateCode = associateCode;
		this.associateName = associateName;
		this.firstName = firstName;
		this.lastName = lastName;
		this.gender = gender;
		this.fatherName = fatherName;
		this.dateOfBirth = dateOfBirth;
		this.dateOfJoining = dateOfJoining;
		this.offMailId = offMailId;
		this.department = department;
		this.designation = designation;
		this.location = location;
		this.associateGrade = associateGrade;
		this.costCentre = costCentre;
		this.metro = metro;
		this.bankName = bankName;
		this.accountNo = accountNo;
		this.iFSCCode = iFSCCode;
		this.payMode = payMode;
		this.pFNumber = pFNumber;
		this.pFApplicableFrom = pFApplicableFrom;
		this.esiLocation = esiLocation;
		this.ptaxLocation = ptaxLocation;
		this.panno = panno;
		this.gratuityApplicable = gratuityApplicable;
		this.confimationPeriod = confimationPeriod;
		this.dor = dor;
		this.perAddress = perAddress;
		this.perCity = perCity;
		this.perDistrict = perDistrict;
		this.perState = perState;
		this.perPincode = perPincode;
		this.perPhone = perPhone;
		this.perMailId = perMailId;
		this.curAddress = curAddress;
		this.curCity = curCity;
		this.curDistrict = curDistrict;
		this.curState = curState;
		this.curPhone = curPhone;
		this.managerCode = managerCode;
		this.managerName = managerName;
		this.pFApplicable = pFApplicable;
		this.esiNumber = esiNumber;
		this.esiDispensary = esiDispensary;
		this.lWFLocation = lWFLocation;
		this.taxApplicable = taxApplicable;
		this.noticePeriod = noticePeriod;
		this.doc = doc;
		this.dop = dop;
	}

	/**
	 * Leaves every field at its Java default (null for objects, 0 for associateID, 0.0 for
	 * noticePeriod), for callers that fill the profile through setters.
	 */
	public MyProfile() {
		super();
	}

	public String getMobileNo() {
		return mobileNo;
	}

	/**
	 * Besides direct field writes, this is the only way mobileNo gets a value, since the long
	 * constructor omits it.
	 */
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	@SerializedName("AssociateID")
	@FieldName("associateID")
	@IsID
	private int associateID;
	
	@SerializedName("PayGroupName")
	@FieldName("payGroupName")
	private String payGroupName;
	
	@SerializedName("AssociateCode")
	@FieldName("associateCode")
	private String associateCode;

	public int getAssociateID() {
		return associateID;
	}
	/**
	 * associateName is kept as its own value next to firstName and lastName; nothing here builds
	 * one from the others, so each has to be supplied.
	 */
	@SerializedName("AssociateName")
	@FieldName("associateName")
	private String associateName;
	
	@SerializedName("FirstName")
	@FieldName("firstName")
	private String firstName;
	
	@SerializedName("LastName")
	@FieldName("lastName")
	private String lastName;
	
	public void setAssociateID(int associateID) {
		this.associateID = associateID;
	}

	public String getPayGroupName() {
		return payGroupName;
	}

	public void setPayGroupName(String payGroupName) {
		this.payGroupName = payGroupName;
	}

	public String getAssociateCode() {
		return associateCode;
	}

	public void setAssociateCode(String associateCode) {
		this.associateCode = associateCode;
	}

	public String getAssociateName() {
		return associateName;
	}

	public void setAssociateName(String associateName) {
		this.associateName = associateName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFatherName() {
		return fatherName;
	}

	public void setFatherName(String fatherName) {
		this.fatherName = fatherName;
	}

	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(Date dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public Date getDateOfJoining() {
		return dateOfJoining;
	}

	public void setDateOfJoining(Date dateOfJoining) {
		this.dateOfJoining = dateOfJoining;
	}

	public String getOffMailId() {
		return offMailId;
	}

	public void setOffMailId(String offMailId) {
		this.offMailId = offMailId;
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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getAssociateGrade() {
		return associateGrade;
	}

	public void setAssociateGrade(String associateGrade) {
		this.associateGrade = associateGrade;
	}

	public String getCostCentre() {
		return costCentre;
	}

	public void setCostCentre(String costCentre) {
		this.costCentre = costCentre;
	}

	public String getMetro() {
		return metro;
	}

	public void setMetro(String metro) {
		this.metro = metro;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	/**
	 * Accessor names keep the field's lowercase first letter (getiFSCCode rather than
	 * getIFSCCode), so code that looks the property up by a bean-style name must use this
	 * spelling.
	 */
	public String getiFSCCode() {
		return iFSCCode;
	}

	public void setiFSCCode(String iFSCCode) {
		this.iFSCCode = iFSCCode;
	}

	public String getPayMode() {
		return payMode;
	}

	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	public String getpFNumber() {
		return pFNumber;
	}

	public void setpFNumber(String pFNumber) {
		this.pFNumber = pFNumber;
	}

	public String getpFApplicableFrom() {
		return pFApplicableFrom;
	}

	public void setpFApplicableFrom(String pFApplicableFrom) {
		this.pFApplicableFrom = pFApplicableFrom;
	}

	public String getEsiLocation() {
		return esiLocation;
	}

	public void setEsiLocation(String esiLocation) {
		this.esiLocation = esiLocation;
	}

	public String getPtaxLocation() {
		return ptaxLocation;
	}

	public void setPtaxLocation(String ptaxLocation) {
		this.ptaxLocation = ptaxLocation;
	}

	public String getPanno() {
		return panno;
	}

	public void setPanno(String panno) {
		this.panno = panno;
	}

	/**
	 * Applicability and period values such as gratuityApplicable are kept as raw text; no method
	 * here parses or checks them.
	 */
	public String getGratuityApplicable() {
		return gratuityApplicable;
	}

	public void setGratuityApplicable(String gratuityApplicable) {
		this.gratuityApplicable = gratuityApplicable;
	}

	public String getConfimationPeriod() {
		return confimationPeriod;
	}

	public void setConfimationPeriod(String confimationPeriod) {
		this.confimationPeriod = confimationPeriod;
	}

	/**
	 * Like the other Date getters, this returns the stored object itself, so a caller that changes
	 * it also changes this profile; it is null when the DOR key was absent.
	 */
	public Date getDor() {
		return dor;
	}

	public void setDor(Date dor) {
		this.dor = dor;
	}

	/**
	 * The per-prefixed address group carries pincode and mail id values that the cur-prefixed
	 * group lacks, so copying one group into the other cannot be done field for field.
	 */
	public String getPerAddress() {
		return perAddress;
	}

	public void setPerAddress(String perAddress) {
		this.perAddress = perAddress;
	}

	public String getPerCity() {
		return perCity;
	}

	public void setPerCity(String perCity) {
		this.perCity = perCity;
	}

	public String getPerDistrict() {
		return perDistrict;
	}

	public void setPerDistrict(String perDistrict) {
		this.perDistrict = perDistrict;
	}

	public String getPerState() {
		return perState;
	}

	public void setPerState(String perState) {
		this.perState = perState;
	}

	public String getPerPincode() {
		return perPincode;
	}

	public void setPerPincode(String perPincode) {
		this.perPincode = perPincode;
	}

	public String getPerPhone() {
		return perPhone;
	}

	public void setPerPhone(String perPhone) {
		this.perPhone = perPhone;
	}

	public String getPerMailId() {
		return perMailId;
	}

	public void setPerMailId(String perMailId) {
		this.perMailId = perMailId;
	}

	public String getCurAddress() {
		return curAddress;
	}

	public void setCurAddress(String curAddress) {
		this.curAddress = curAddress;
	}

	public String getCurCity() {
		return curCity;
	}

	public void setCurCity(String curCity) {
		this.curCity = curCity;
	}

	public String getCurDistrict() {
		return curDistrict;
	}

	public void setCurDistrict(String curDistrict) {
		this.curDistrict = curDistrict;
	}

	public String getCurState() {
		return curState;
	}

	public void setCurState(String curState) {
		this.curState = curState;
	}

	public String getCurPhone() {
		return curPhone;
	}

	public void setCurPhone(String curPhone) {
		this.curPhone = curPhone;
	}

	/**
	 * managerName is the one profile value that onChanged pushes into Login; managerCode is not
	 * copied there.
	 */
	public String getManagerCode() {
		return managerCode;
	}

	public void setManagerCode(String managerCode) {
		this.managerCode = managerCode;
	}

	public String getManagerName() {
		return managerName;
	}

	/**
	 * Updates only this object; Login's manager name changes only when onChanged runs later.
	 */
	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	public String getpFApplicable() {
		return pFApplicable;
	}

	public void setpFApplicable(String pFApplicable) {
		this.pFApplicable = pFApplicable;
	}

	public String getEsiNumber() {
		return esiNumber;
	}

	public void setEsiNumber(String esiNumber) {
		this.esiNumber = esiNumber;
	}

	public String getEsiDispensary() {
		return esiDispensary;
	}

	public void setEsiDispensary(String esiDispensary) {
		this.esiDispensary = esiDispensary;
	}

	public String getlWFLocation() {
		return lWFLocation;
	}

	public void setlWFLocation(String lWFLocation) {
		this.lWFLocation = lWFLocation;
	}

	public String getTaxApplicable() {
		return taxApplicable;
	}

	public void setTaxApplicable(String taxApplicable) {
		this.taxApplicable = taxApplicable;
	}

	
	/**
	 * Returns 0.0 when never set, because the field is a primitive double.
	 */
	public double getNoticePeriod() {
		return noticePeriod;
	}

	public void setNoticePeriod(double noticePeriod) {
		this.noticePeriod = noticePeriod;
	}

	public Date getDoc() {
		return doc;
	}

	public void setDoc(Date doc) {
		this.doc = doc;
	}

	public Date getDop() {
		return dop;
	}

	public void setDop(Date dop) {
		this.dop = dop;
	}

	@SerializedName("FatherName")
	@FieldName("fatherName")
	private String fatherName;
	
	/**
	 * Raw text from the Gender key that getGenderType converts; there is no setGender, so it is
	 * written only by the constructor or by direct field writes such as Gson's.
	 */
	@SerializedName("Gender")
	@FieldName("gender")
	private String gender;
	
	/**
	 * Parsed with dd/MM/yyyy, which puts the day first, then the month, then a four-digit year, so
	 * 03/04 reads as the 3rd day of the 4th month.
	 */
	@SerializedName("DOB")
	@FieldName("dateOfBirth")
	@DateFormat(format="dd/MM/yyyy")
	private Date dateOfBirth;
	
	/**
	 * Read from the DOJ key with the same day-first pattern as dateOfBirth.
	 */
	@SerializedName("DOJ")
	@FieldName("dateOfJoining")
	@DateFormat(format="dd/MM/yyyy")
	private Date dateOfJoining;
	@SerializedName("OffMailId")
	@FieldName("offMailId")
	private String offMailId;
	
	@SerializedName("Department")
	@FieldName("department")
	private String department;

	@SerializedName("Designation")
	@FieldName("designation")
	private String designation;


	@SerializedName("Location")
	@FieldName("location")
	private String location;
	
	@SerializedName("AssociateGrade")
	@FieldName("associateGrade")
	private String associateGrade;
	
	@SerializedName("CostCentre")
	@FieldName("costCentre")
	private String costCentre;
	
	@SerializedName("Metro")
	@FieldName("metro")
	private String metro;
	
	@SerializedName("BankName")
	@FieldName("bankName")
	private String bankName;
	
	@SerializedName("AccountNo")
	@FieldName("accountNo")
	private String accountNo;
	
	@SerializedName("IFSCCode")
	@FieldName("iFSCCode")
	private String iFSCCode;

	@SerializedName("PayMode")
	@FieldName("payMode")
	private String payMode;
	
	@SerializedName("PFNumber")
	@FieldName("pFNumber")
	private String pFNumber;
	
	@SerializedName("PFApplicableFrom")
	@FieldName("pFApplicableFrom")
	private String pFApplicableFrom;
	
	@SerializedName("EsiLocation")
	@FieldName("esiLocation")
	private String esiLocation;
	
	@SerializedName("PtaxLocation")
	@FieldName("ptaxLocation")
	private String ptaxLocation;
	
	@SerializedName("Panno")
	@FieldName("panno")
	private String panno;
	
	@SerializedName("GratuityApplicable")
	@FieldName("gratuityApplicable")
	private String gratuityApplicable;
	
	@SerializedName("ConfimationPeriod")
	@FieldName("confimationPeriod")
	private String confimationPeriod;
	
	/**
	 * Read from the DOR key with the same day-first pattern; the Java name stays dor.
	 */
	@SerializedName("DOR")
	@FieldName("dor")
	@DateFormat(format="dd/MM/yyyy")
	private Date dor;

	@SerializedName("PerAddress")
	@FieldName("perAddress")
	private String perAddress;
	
	@SerializedName("PerCity")
	@FieldName("perCity")
	private String perCity;
	
	@SerializedName("PerDistrict")
	@FieldName("perDistrict")
	private String perDistrict;
	
	@SerializedName("PerState")
	@FieldName("perState")
	private String perState;
	
	@SerializedName("PerPincode")
	@FieldName("perPincode")
	private String perPincode;
	
	@SerializedName("PerPhone")
	@FieldName("perPhone")
	private String perPhone;

	@SerializedName("PerMailId")
	@FieldName("perMailId")
	private String perMailId;
	
	@SerializedName("CurAddress")
	@FieldName("curAddress")
	private String curAddress;
	
	@SerializedName("CurCity")
	@FieldName("curCity")
	private String curCity;
	
	@SerializedName("CurDistrict")
	@FieldName("curDistrict")
	private String curDistrict;
	
	@SerializedName("CurState")
	@FieldName("curState")
	private String curState;
	
	@SerializedName("CurPhone")
	@FieldName("curPhone")
	private String curPhone;
	
	@SerializedName("ManagerCode")
	@FieldName("managerCode")
	private String managerCode;

	@SerializedName("ManagerName")
	@FieldName("managerName")
	private String managerName;

	@SerializedName("PFApplicable")
	@FieldName("pFApplicable")
	private String pFApplicable;
	
	@SerializedName("EsiNumber")
	@FieldName("esiNumber")
	private String esiNumber;
	
	@SerializedName("EsiDispensary")
	@FieldName("esiDispensary")
	private String esiDispensary;
	
	@SerializedName("LWFLocation")
	@FieldName("lWFLocation")
	private String lWFLocation;
	
	@SerializedName("TaxApplicable")
	@FieldName("taxApplicable")
	private String taxApplicable;
	
	/**
	 * Stored as a double, unlike the text-valued confimationPeriod, so a fractional JSON number
	 * such as 1.5 is kept.
	 */
	@SerializedName("NoticePeriod")
	@FieldName("noticePeriod")
	private double noticePeriod;
	
	/**
	 * doc and dop read the DOC and DOP keys with the same day-first date pattern.
	 */
	@SerializedName("DOC")
	@FieldName("doc")
	@DateFormat(format="dd/MM/yyyy")
	private Date doc;
	
	@SerializedName("DOP")
	@FieldName("dop")
	@DateFormat(format="dd/MM/yyyy")
	private Date dop;
	
	/**
	 * Replaces the cached enum without touching gender, so the two can disagree; passing null
	 * makes the next getGenderType derive the enum from gender again.
	 */
	public void setGenderType(ProfileGenderTypeEnum genderType) {
		this.genderType = genderType;
		
	}
	/**
	 * Copies this profile's managerName into the shared Login object and saves that object with
	 * the given context.
	 */
	@Override
	public void onChanged(Context context) {
		// When there is no Login singleton, nothing is copied or saved.
		Login login=Login.getSingleton();
		if(login!=null){
			login.getEIProle();
			login.getOLMSrole();
			login.getAppType();
			login.getUsername();
			login.getTempEmail();
			login.getEmployeeName();
			login.getPerEmail();
			// A null managerName is passed on as null.
			login.setManagerName(managerName);
			login.getManagerId();
			login.isManager();
			login.getEmployeeId();
			login.getCompanyId();
			// The save comes after the copy so that the stored Login carries the new manager name.
			login.save(context);
		}		
	}
	/**
	 * Leaves the table, the database and this row untouched before the save.
	 */
	@Override
	public void onBeforeSave(Context context, IDatabaseHelper<MyProfile> table, SQLiteDatabase db){
	}
	
	
}

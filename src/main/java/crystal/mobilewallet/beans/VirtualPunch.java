/*
 * Local record of one punch: who made it, when, whether it is in or out, the location fix and its
 * resolved address parts, plus a sync flag. Rows sit in the VirtualPunch table with an
 * auto-incremented _id as key and a UUID punchId marked as sub-id. It carries no JSON annotations.
 * Every field has a plain getter and setter except _id, which is read-only.
 */
package crystal.mobilewallet.beans;

import crystal.util.sqlite.annotations.Table;
import crystal.webservice.service.annotation.FieldVersion;
import crystal.webservice.service.annotation.IsID;
import crystal.webservice.service.annotation.IsSubID;

import java.util.Date;
import java.util.UUID;

/**
 * The table version is 11, while the address-part fields carry field version 13 and Remarks 15.
 */
@Table(autoIncrementID = true, dataSet = WalletDatabase.class, name = "VirtualPunch", version = 11)


public class VirtualPunch{

	private int employeeId;
	/**
	 * punchDate and punchDateTime are both Date values set separately; nothing here derives one
	 * from the other.
	 */
	private Date punchDate;
	private Date punchDateTime;
	private String inOut; // In-Out
	private double Latitude;
	private double Longitude;
	private double Altitude;
	private double Accuracy;
	/**
	 * Provider, the address parts and the remarks are free strings that are not checked here.
	 */
	private String Provider;
	/**
	 * UUID key kept alongside the auto id and tagged as sub-id; it stays null until setPunchId is
	 * called.
	 */
	@IsSubID
	private UUID punchId;
	private String Address;
	private String requestId;
	/**
	 * Starts false and changes only through setSynced.
	 */
	private boolean synced;

	/**
	 * Read-only here: there is no setter, and the table declares autoIncrementID = true.
	 */
	@IsID
	private int _id;

	@FieldVersion(version = 13)
	private String SubLocality;

	@FieldVersion(version = 13)
	private String Locality; // city

	@FieldVersion(version = 13)
	private String SubAdminArea;

	@FieldVersion(version = 13)
	private String AdminArea; // state

	@FieldVersion(version = 13)
	private String PostalCode;
	
	@FieldVersion(version = 13)
	private String Country;
	
	@FieldVersion(version = 13)
	private String Route;

	@FieldVersion(version = 15)
	private String Remarks;

	public int getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(int employeeId) {
		this.employeeId = employeeId;
	}

	public Date getPunchDate() {
		return punchDate;
	}

	public void setPunchDate(Date punchDate) {
		this.punchDate = punchDate;
	}

	public Date getPunchDateTime() {
		return punchDateTime;
	}

	public void setPunchDateTime(Date punchDateTime) {
		this.punchDateTime = punchDateTime;
	}

	public String getInOut() {
		return inOut;
	}

	public void setInOut(String inOut) {
		this.inOut = inOut;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public double getAltitude() {
		return Altitude;
	}

	public void setAltitude(double altitude) {
		Altitude = altitude;
	}

	public double getAccuracy() {
		return Accuracy;
	}

	public void setAccuracy(double accuracy) {
		Accuracy = accuracy;
	}

	public UUID getPunchId() {
		return punchId;
	}

	public void setPunchId(UUID punchId) {
		this.punchId = punchId;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public int get_id() {
		return _id;
	}

	/**
	 * Returns the same _id widened to long, so 42 comes back as 42L.
	 */
	public long getLogId() {
		return _id;
	}

	/**
	 * Returns punchDateTime, the same as getPunchDateTime, not punchDate.
	 */
	public Date getDateTime(){
		return this.punchDateTime;
	}

	public String getProvider() {
		return Provider;
	}

	public void setProvider(String provider) {
		Provider = provider;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public boolean isSynced() {
		return synced;
	}

	public void setSynced(boolean synced) {
		this.synced = synced;
	}

	public String getSubLocality() {
		return SubLocality;
	}

	public void setSubLocality(String subLocality) {
		SubLocality = subLocality;
	}

	public String getLocality() {
		return Locality;
	}

	public void setLocality(String locality) {
		Locality = locality;
	}

	public String getSubAdminArea() {
		return SubAdminArea;
	}

	public void setSubAdminArea(String subAdminArea) {
		SubAdminArea = subAdminArea;
	}

	public String getAdminArea() {
		return AdminArea;
	}

	public void setAdminArea(String adminArea) {
		AdminArea = adminArea;
	}

	public String getPostalCode() {
		return PostalCode;
	}

	public void setPostalCode(String postalCode) {
		PostalCode = postalCode;
	}

	public String getCountry() {
		return Country;
	}

	public void setCountry(String country) {
		Country = country;
	}

	public String getRoute() {
		return Route;
	}

	public void setRoute(String route) {
		Route = route;
	}

	public String getRemarks() {
		return Remarks;
	}

	public void setRemarks(String remarks) {
		Remarks = remarks;
	}
}

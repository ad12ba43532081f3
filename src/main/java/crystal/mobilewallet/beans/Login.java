/*
 * Holds the signed-in employee's profile and settings as a process-wide singleton, persisted as
 * Gson JSON in the default SharedPreferences under one key. WalletApplication calls
 * loadSingleInstance at startup to restore it, and save writes the current object back. Any
 * construction, including Gson's during loading, makes the new object the singleton. The
 * deviation-request status is derived lazily from its string and reset when that string changes.
 * logoff undoes all of this: it wipes preferences and files, stops syncing, clears the singleton
 * and exits the process.
 */
package crystal.mobilewallet.beans;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import crystal.mobilewallet.UpdateApplication;
import crystal.mobilewallet.olms.beans.DRequestTypeEnum;
import crystal.mobilewallet.service.WalletSyncService;
import crystal.mobilewallet.util.Helper;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.FieldVersion;
import crystal.webservice.service.annotation.NonDatabaseField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Login {

	/**
	 * Preference key under which the whole bean is stored as one JSON string.
	 */
	private static final String LOGIN_BEAN = "LoginBean";
	/**
	 * Set by every constructor call and by loadSingleInstance, and cleared by logoff; it stays
	 * null until one of the first two runs.
	 */
	private static Login _Singleton;
	
	
	@FieldName("employeeId")  
	@SerializedName("EmployeeId")
	private int employeeId;
	
	@FieldName("companyId") 
	@SerializedName("CompanyId")
	private int companyId;
	
	@FieldName("employeeName") 
	@SerializedName("EmployeeName")
	private String employeeName;
	
	@FieldName("username")
	@SerializedName("Username")
	private String username;
	
	@FieldName("tempEmail")
	@SerializedName("TempEmail")
	private String tempEmail; 
	
	@FieldName("perEmail")
	@SerializedName("PerEmail")
	private String perEmail;
	
	@FieldName("role")
	@SerializedName("Role")
	private String role;
	
	@FieldName("managerId")
	@SerializedName("ManagerId")
	private int managerId;
	
	@FieldName("managerName")
	@SerializedName("ManagerName")
	private String managerName;
	
	@FieldName("isManager")
	@SerializedName("IsManager")
	private boolean isManager;
	
	@FieldName("appType")
	@SerializedName("AppType")
	private String appType;
	
	@FieldName("OLMSrole")
	@SerializedName("OLMSRole")
	private String OLMSrole;
	
	@FieldName("EIProle")
	@SerializedName("EIPRole")
	private String EIProle;


	@FieldName("Latitude")
	@SerializedName("Latitude")
	private double latitude;

	@FieldName("Longitude")
	@SerializedName("Longitude")
	private double longitude;

	/**
	 * For the geo fields the column name and JSON key differ: Radius is read from GeoRadius,
	 * GeoFencePunch from GeoAutoPunch and WifiPunch from WifiAutoPunch.
	 */
	@FieldName("Radius")
	@SerializedName("GeoRadius")
	private double radius;

	@FieldName("GeoFencePunch")
	@SerializedName("GeoAutoPunch")
	private boolean geoFencePunch;

	@FieldName("WifiPunch")
	@SerializedName("WifiAutoPunch")
	private boolean wifiPunch;

	/**
	 * Has a JSON key but no FieldName. The constructor starts it empty, but deserialized JSON can
	 * replace it, even with null.
	 */
	@SerializedName("Settings")
	private Map<String,String> settings;

	@FieldName("wifiConfig")
	@SerializedName("WifiConfig")
	private List<WifiConfig> wifiConfig;
	
	@SerializedName("VisibleMenu")
	@FieldName("VisibleMenu")
	private List<String> visibleMenu;
	
	@FieldName("deviationRequest")
	@SerializedName("DeviationRequest")
	private String deviationRequest;
	
	/**
	 * Derived from deviationRequest on first read and then cached. setDeviationRequest resets
	 * it, so the next read derives it again.
	 */
	@NonDatabaseField
	private DRequestTypeEnum dReqStatus;

	@FieldName("IMEI")
	@SerializedName("IMEI")
	private String IMEI;

	/**
	 * Carries FieldVersion 8, the only Login field with a field version.
	 */
	@FieldName("olmsMultiApproval")
	@SerializedName("OLMSMultiApproval")
	@FieldVersion(version = 8)
	private boolean olmsMultiApproval;

	@SerializedName("TodaySummary")
	@FieldName("todaySummary")
	private List<String> todaySummary;

	public List<String> getTodaySummary() {
		return todaySummary;
	}

	public boolean isOlmsMultiApproval() {
		return olmsMultiApproval;
	}

	public void setOlmsMultiApproval(boolean olmsMultiApproval) {
		this.olmsMultiApproval = olmsMultiApproval;
	}

	public void setTodaySummary(List<String> todaySummary) {
		this.todaySummary = todaySummary;
	}

	/**
	 * Only a null cache triggers derivation, so if the lookup yields null it runs again on every
	 * call.
	 */
	public DRequestTypeEnum getdRequestStatus() {
		if(dReqStatus==null){
			dReqStatus = DRequestTypeEnum.getDeviationRequest(deviationRequest);
		}
		return dReqStatus;
	}

	public String getDeviationRequest() {
		return deviationRequest;
	}

	public void setDeviationRequest(String deviationRequest) {
		this.deviationRequest = deviationRequest;
		this.dReqStatus = null;
	}

	public List<WifiConfig> getWifiConfig() {
		return wifiConfig;
	}

	public void setWifiConfig(List<WifiConfig> wifiConfig) {
		this.wifiConfig = wifiConfig;
	}

	public List<String> getVisibleMenu() {
		return visibleMenu;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public boolean isGeoFencePunch() {
		return geoFencePunch;
	}

	public void setGeoFencePunch(boolean geoFencePunch) {
		this.geoFencePunch = geoFencePunch;
	}

	public boolean isWifiPunch() {
		return wifiPunch;
	}

	public void setWifiPunch(boolean wifiPunch) {
		this.wifiPunch = wifiPunch;
	}

	public String getAppType() {
		return appType;
	}

	public String getOLMSrole() {
		return OLMSrole;
	}

	public String getEIProle() {
		return EIProle;
	}

	/**
	 * Gson also calls this no-argument constructor, so loading a bean makes it the singleton even
	 * before loadSingleInstance assigns it.
	 */
	public Login(){
		_Singleton = this;
		settings = new HashMap<>();
	}

	public int getEmployeeId() {
		return employeeId;
	}

	public int getCompanyId() {
		return companyId;
	}
	
	public String getEmployeeName() {
		return employeeName;
	}

	public String getUsername() {
		return username;
	}
	
	public String getTempEmail() {
		return tempEmail;
	}
	
	public String getPerEmail() {
		return perEmail;
	}
	
	public String getRole() {
		return role;
	}

	public int getManagerId() {
		return managerId;
	}

	public String getManagerName() {
		return managerName;
	}

	public boolean isManager() {
		return isManager;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	public Map<String, String> getSettings(){
		return settings;
	}

	/**
	 * Returns the stored value, or a new empty string when the map is null or lacks the key, so
	 * callers never get null; for example, an absent key gives "".
	 */
	public String getSettings(String Key){
		String s = null;
		if(settings!=null){
			s = settings.get(Key);
		}
		if(s==null){
			s = new String();
		}
		return s;
	}

	/**
	 * Gson writes every non-transient field, including the cached status when it is set, and
	 * commit writes synchronously, so the JSON is stored by the time this returns.
	 */
	public void save(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		final String json = new Gson().toJson(this);
		sp.edit().putString(LOGIN_BEAN, json).commit();
	}

	public static Login getSingleton() {
		return _Singleton;
	}

	public static void loadSingleInstance(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// With no saved key, the singleton is left unchanged.
		if(sp.contains(LOGIN_BEAN)){
			String json = sp.getString(LOGIN_BEAN, "{}");
			_Singleton = new Gson().fromJson(json, Login.class);
		}
	}
	
	/**
	 * Clears and commits preferences, deletes the app files, cancels all notifications and stops
	 * the sync service before nulling the singleton. It then calls Helper.gotoLogin, and
	 * System.exit(0) ends the process.
	 */
	public static void logoff(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().clear().commit();
		UpdateApplication.clearAllData(context);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		context.stopService(new Intent(context, WalletSyncService.class));
		_Singleton = null;
		Helper.gotoLogin(context);
		System.exit(0);
	}
	public String getIMEI() {
		return IMEI;
	}
}

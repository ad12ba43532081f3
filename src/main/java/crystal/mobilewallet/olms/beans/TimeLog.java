/*
 * Carries one time-log entry read from JSON: when it happened, the punch method, whether it was
 * geo-located, the in/out value, and location coordinates with accuracy, provider and address.
 * Most fields carry FieldName and FieldVersion 12, remarks carries version 15, and logId and
 * dateTime carry only their JSON names.
 */
package crystal.mobilewallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import crystal.webservice.annotation.DateFormat;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.FieldVersion;

import java.util.Date;

public class TimeLog implements ITimeLog {

    /**
     * Unlike the other fields it has no FieldName or FieldVersion, only its JSON key.
     */
    @SerializedName("LogId")
    private long logId;

    /**
     * Pattern uses a 12-hour hour field with an AM/PM marker.
     */
    @SerializedName("DateTime")
    @DateFormat(format="dd/MM/yyyy hh:mm a")
    private Date dateTime;

    @SerializedName("PunchMethod")
    @FieldName("punchMethod")
    @FieldVersion(version=12)
    private String punchMethod;

    /**
     * The capitalised field name gives the accessors isIsGeo and setIsGeo.
     */
    @SerializedName("IsGeo")
    @FieldName("isGeo")
    @FieldVersion(version=12)
    private boolean IsGeo;

    @SerializedName("InOut")
    @FieldName("inOut")
    @FieldVersion(version=12)
    private String inOut;

    /**
     * Latitude, longitude and accuracy are primitives, so a payload without them leaves 0.0, which
     * looks the same as a real zero value.
     */
    @SerializedName("Latitude")
    @FieldName("latitude")
    @FieldVersion(version=12)
    private double latitude;

    @SerializedName("Longitude")
    @FieldName("longitude")
    @FieldVersion(version=12)
    private double longitude;

    @SerializedName("Accuracy")
    @FieldName("accuracy")
    @FieldVersion(version=12)
    private double accuracy;

    @SerializedName("Provider")
    @FieldName("provider")
    @FieldVersion(version=12)
    private String provider;

    @SerializedName("Address")
    @FieldName("address")
    @FieldVersion(version=12)
    private String address;

    /**
     * JSON key is lowercase "remarks", unlike the capitalised keys above, and the field is tagged
     * version 15 rather than 12.
     */
    @SerializedName("remarks")
    @FieldName("remarks")
    @FieldVersion(version=15)
    private String remarks;


    public long getLogId() {
        return logId;
    }
    public void setLogId(long logId) {
        this.logId = logId;
    }

    public Date getDateTime() {
        return dateTime;
    }
    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public String getPunchMethod() {
        return punchMethod;
    }

    public boolean isIsGeo() {
        return IsGeo;
    }

    public String getInOut() {
        return inOut;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public String getProvider() {
        return provider;
    }

    public String getAddress() { return address; }



    public void setPunchMethod(String punchMethod) {
        this.punchMethod = punchMethod;
    }
    public void setIsGeo(boolean isGeo) {
        this.IsGeo = isGeo;
    }
    public void setInOut(String inOut) {
        this.inOut = inOut;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }
    public void setProvider(String provider) {
        this.provider = provider;
    }
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Remarks has a getter but no setter, so it is set only when the object is filled from JSON.
     */
    public String getRemarks() {
        return remarks;
    }
}

/*
 * Holds one employee's record for the anniversary feed and shows it as a card. The record is
 * filled from JSON using the @SerializedName keys and stored as a row keyed by employeeId.
 * getView, onClick and onDismiss each compare the birthday, wedding and joining dates with today
 * by day and month only. They test them in the same order (birthday, then wedding, then service),
 * so the label shown, the type sent to the profile screen and the dismissed bit refer to the same
 * event. Dismissals are kept as a bitmask in the dismiss column and written back through
 * EIPService's anniversary table helper.
 */
package crystal.mobilewallet.eip.beans;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.eip.ShowProfileAndSendWishes;
import crystal.mobilewallet.eip.service.EIPService;
import crystal.mobilewallet.fragment.ICard;
import crystal.mobilewallet.olms.beans.ProfileGenderTypeEnum;
import crystal.util.DateTimeHelper;
import crystal.util.ViewHolderMap;
import crystal.util.sqlite.TableHelper;
import crystal.util.sqlite.annotations.Table;
import crystal.webservice.annotation.DateFormat;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.IsID;
import crystal.webservice.service.annotation.NonDatabaseField;
import crystal.webservice.service.annotation.Sync;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

@Table(name = "EmpAnniversary", dataSet = WalletDatabase.class, version = 1, autoIncrementID = false)
@Sync(isSecure = true, syncID = "SyncAnniversary", syncEvery = 60 * 1000)
public class AllAnniversaries implements ICard, Serializable {

    @SerializedName("EmployeeId")
    @FieldName("employeeId")
    @IsID
    private int employeeId;
    @SerializedName("Department")
    @FieldName("department")
    private String department;
    @SerializedName("Designation")
    @FieldName("designation")
    private String designation;
    @SerializedName("PayGroup")
    @FieldName("payGroup")
    private String payGroup;
    @SerializedName("FirstName")
    @FieldName("firstName")
    private String firstName;
    @SerializedName("LastName")
    @FieldName("lastName")
    private String lastName;
    @SerializedName("OffMailId")
    @FieldName("offMailId")
    private String offMailId;
    @SerializedName("Gender")
    @FieldName("gender")
    private String gender;
    @SerializedName("EmployeeCode")
    @FieldName("employeeCode")
    private String employeeCode;
    @SerializedName("CostCentre")
    @FieldName("costCentre")
    private String costCentre;
    @SerializedName("OldDesignation")
    @FieldName("oldDesignation")
    private String oldDesignation;
    /**
     * Every date field uses the dd/MM/yyyy pattern, which puts the day first: text starting 05/11/
     * is read as 5 November, not May 11.
     */
    @SerializedName("PromotionDate")
    @DateFormat(format = "dd/MM/yyyy")
    @FieldName("promotionDate")
    private Date promotionDate;
    @SerializedName("DOW")
    @DateFormat(format = "dd/MM/yyyy")
    @FieldName("dow")
    private Date dow;
    @SerializedName("DOJ")
    @DateFormat(format = "dd/MM/yyyy")
    @FieldName("doj")
    private Date doj;
    @SerializedName("DOB")
    @DateFormat(format = "dd/MM/yyyy")
    @FieldName("dob")
    private Date dob;
    @SerializedName("Date")
    @DateFormat(format = "dd/MM/yyyy")
    @FieldName("date")
    private Date date;
    /**
     * Bitmask of the event kinds the user has dismissed, built from the constants below; 0 means
     * nothing is dismissed.
     */
    @FieldName("dismiss")
    private int dismiss = 0;
    /**
     * Derived from gender on first use by getGenderType and not stored as a column.
     */
    @NonDatabaseField
    private ProfileGenderTypeEnum genderType = null;
    @SerializedName("Location")
    @FieldName("location")
    private String location;
    /**
     * Each constant is a distinct single bit, so several can be held at once in dismiss.
     */
    public final static int BIRTHDAY = 0x1;
    public final static int WEDDING = 0x2;
    public final static int SERVICE = 0x4;
    public final static int NEW_JOINEE = 0x8;
    public final static int PROMOTION = 0x10;

    /**
     * Looks the enum up from gender once and caches it. If the lookup yields null it is retried on
     * the next call, and a later setGender does not refresh a cached value.
     */
    public ProfileGenderTypeEnum getGenderType() {
        if (genderType == null) {
            genderType = ProfileGenderTypeEnum.getGenderType(gender);
        }
        return genderType;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

    public String getDepartment() {
        return department;
    }

    /**
     * Joins first and last name with a space. When lastName is null only firstName is returned; a
     * null firstName with a last name yields the text "null" in front, because of string
     * concatenation.
     */
    public String getEmployeeName() {
        return lastName != null ? firstName + " " + lastName : firstName;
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

    public Date getDoj() {
        return doj;
    }

    public void setDoj(Date doj) {
        this.doj = doj;
    }


    public Date getDow() {
        return dow;
    }

    public void setDow(Date dow) {
        this.dow = dow;
    }

    public String getPayGroup() {
        return payGroup;
    }

    public void setPayGroup(String payGroup) {
        this.payGroup = payGroup;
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

    public String getOffMailId() {
        return offMailId;
    }

    public void setOffMailId(String offMailId) {
        this.offMailId = offMailId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public String getCostCentre() {
        return costCentre;
    }

    public void setCostCentre(String costCentre) {
        this.costCentre = costCentre;
    }

    public Date getDob() {
        return dob;
    }

    public void setDob(Date dob) {
        this.dob = dob;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }


    /**
     * ORs the given bits in, so calls accumulate: BIRTHDAY then SERVICE leaves dismiss at 0x5, and
     * adding BIRTHDAY again changes nothing.
     */
    public void addDismiss(int dismiss) {
        this.dismiss |= dismiss;
    }

    /**
     * True when any of the given bits is set; with dismiss at 0x5, isDismiss(WEDDING) computes 0x5
     * & 0x2 = 0 and returns false.
     */
    public boolean isDismiss(int dismiss) {
        return (this.dismiss & dismiss) != 0;
    }

    /**
     * Reuses a recycled row when one is given, otherwise inflates the anniversary layout. It then
     * fills the row for the first of the three dates that falls on today's day and month.
     */
    @Override
    public View getView(Context context, LayoutInflater inflater, View convertView, ViewGroup parent) {
        Date todaysDate = DateTimeHelper.getTodayDate();
        if (convertView == null)
            convertView = inflater.inflate(R.layout.eip_all_anniversary_layout, parent, false);
        ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
        // Birthday wins over wedding, and wedding over joining date, when several fall on today.
        // getDob needs no null guard here because isSameDayAndMonth returns false for null.
        if (isSameDayAndMonth(todaysDate, getDob())) {
            viewHolderMap.getTextView(R.id.textTitleBirthdayAnniversary).setText("Birthday");
            // Shows the name followed by the employee code in italics inside parentheses, rendered
            // through Html.fromHtml.
            viewHolderMap.getTextView(R.id.textAssName).setText(Html.fromHtml(getEmployeeName() + " (<i>" + employeeCode + "</i>)"));
            viewHolderMap.getTextView(R.id.textDepartment).setText(getDepartment());
            viewHolderMap.getTextView(R.id.textDesignation).setText(getDesignation());
            viewHolderMap.getTextView(R.id.textLocation).setText(getLocation());
        } else if (getDow() != null && isSameDayAndMonth(todaysDate, getDow())) {
            viewHolderMap.getTextView(R.id.textTitleBirthdayAnniversary).setText("Anniversary");
            viewHolderMap.getTextView(R.id.textAssName).setText(Html.fromHtml(getEmployeeName() + " (<i>" + employeeCode + "</i>)"));
            viewHolderMap.getTextView(R.id.textDepartment).setText(getDepartment());
            viewHolderMap.getTextView(R.id.textDesignation).setText(getDesignation());
            viewHolderMap.getTextView(R.id.textLocation).setText(getLocation());
        } else if (getDoj() != null && isSameDayAndMonth(todaysDate, getDoj())) {
            viewHolderMap.getTextView(R.id.textTitleBirthdayAnniversary).setText("Service Anniversary");
            viewHolderMap.getTextView(R.id.textAssName).setText(Html.fromHtml(getEmployeeName() + " (<i>" + employeeCode + "</i>)"));
            viewHolderMap.getTextView(R.id.textDepartment).setText(getDepartment());
            viewHolderMap.getTextView(R.id.textDesignation).setText(getDesignation());
            viewHolderMap.getTextView(R.id.textLocation).setText(getLocation());
        }
        // If no date matches today, no text is set, so a recycled row keeps the previous card's
        // content.
        return convertView;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Date getPromotionDate() {
        return promotionDate;
    }

    public void setPromotionDate(Date promotionDate) {
        this.promotionDate = promotionDate;
    }


    public String getOldDesignation() {
        return oldDesignation;
    }

    public void setOldDesignation(String oldDesignation) {
        this.oldDesignation = oldDesignation;
    }

    /**
     * Compares only day of month and month, ignoring year and time, using Calendars in the default
     * time zone. 15 March in any two years gives true, 29 February matches only 29 February, and
     * null on either side gives false.
     */
    public static boolean isSameDayAndMonth(Date date1, Date date2) {
        boolean flag = false;
        if (date1 != null && date2 != null) {
            Calendar today = Calendar.getInstance();
            Calendar specifieddate = Calendar.getInstance();
            today.setTime(date1);
            specifieddate.setTime(date2);
            flag = (today.get(Calendar.DATE) == specifieddate.get(Calendar.DATE)) && (today.get(Calendar.MONTH) == specifieddate.get(Calendar.MONTH));
        }
        return flag;
    }

    @Override
    public int getProviderId() {
        return 5;
    }

    /**
     * The card id is the employee id, so an employee yields one card even when two of their dates
     * fall on today.
     */
    @Override
    public int getId() {
        return getEmployeeId();
    }

    /**
     * Always false, whatever the dismiss bitmask holds; per-event dismissal is only visible
     * through isDismiss(int).
     */
    @Override
    public boolean isDismiss() {
        return false;
    }

    /**
     * Opens ShowProfileAndSendWishes with this object under "Data" and the event kind under
     * "types". It uses the same priority as getView, and type stays an empty string when no date
     * matches today.
     */
    @Override
    public void onClick(Context context) {
        Intent i = new Intent(context,
                ShowProfileAndSendWishes.class);
        String type = "";
        Date todaysDate = DateTimeHelper.getTodayDate();
        if (AllAnniversaries.isSameDayAndMonth(todaysDate, getDob())) {
            type = "birthday";
        } else if (AllAnniversaries.isSameDayAndMonth(todaysDate, getDow())) {
            type = "wedding";
        } else if (AllAnniversaries.isSameDayAndMonth(todaysDate, getDoj())) {
            type = "service";
        }
        // The cast selects the Serializable overload of putExtra, which relies on this class
        // implementing Serializable.
        i.putExtra("Data", (Serializable)this);
        i.putExtra("types", type);
        context.startActivity(i);
    }

    /**
     * Sets the bit for today's event in the same priority order as getView, then writes the whole
     * object back through the anniversary table helper.
     */
    @Override
    public void onDismiss(Context context) {
        EIPService service = new EIPService(context);
        Date todaysDate = DateTimeHelper.getTodayDate();
        if (AllAnniversaries.isSameDayAndMonth(todaysDate, getDob())) {
            addDismiss(BIRTHDAY);
        } else if (AllAnniversaries.isSameDayAndMonth(todaysDate, getDow())) {
            addDismiss(WEDDING);
        } else if (AllAnniversaries.isSameDayAndMonth(todaysDate, getDoj())) {
            addDismiss(SERVICE);
        }

        TableHelper<AllAnniversaries> anniversaryTableHelper = null;
        // Any exception while getting or writing the table is caught and dropped, so the bit may
        // stay set in memory only. The helper is closed in finally only if it was obtained.
        try {
            anniversaryTableHelper = service.getAllAnniversaryDatabase();
            anniversaryTableHelper.insertOrUpdate(null, this);
        } catch (Exception ce) {

        } finally {
            if (anniversaryTableHelper != null)
                anniversaryTableHelper.close();
        }
    }
}

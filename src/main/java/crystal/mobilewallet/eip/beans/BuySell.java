/*
 * Holds one buy or sell listing from the sync feed, stored as a row keyed by buySellId. It shows
 * the listing's type, description, poster name, employee code and contact number as a card. Here
 * employeeId belongs to the poster and is not the row key. Dismissal is a boolean column:
 * onDismiss sets it and writes it back through EIPService's buy-sell table helper. Clicking the
 * card does nothing.
 */
package crystal.mobilewallet.eip.beans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.eip.service.EIPService;
import crystal.mobilewallet.fragment.ICard;
import crystal.util.ViewHolderMap;
import crystal.util.sqlite.TableHelper;
import crystal.util.sqlite.annotations.Table;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.IsID;
import crystal.webservice.service.annotation.Sync;

@Table(name = "BuySell", dataSet = WalletDatabase.class, version = 1, autoIncrementID = false)
@Sync(isSecure = true, syncID = "SyncBuySell", syncEvery = 60 * 1000)
public class BuySell implements ICard {

    @SerializedName("BuySellId")
    @FieldName("buySellId")
    @IsID
    private int buySellId;
    @SerializedName("Type")
    @FieldName("type")
    private String type;
    @SerializedName("Description")
    @FieldName("description")
    private String description;
    @SerializedName("ContactNumber")
    @FieldName("contactNumber")
    private String contactNumber;
    /**
     * Identifies the posting employee; it is plain data, not part of the key.
     */
    @SerializedName("EmployeeId")
    @FieldName("employeeId")
    private int employeeId;
    @SerializedName("EmployeeCode")
    @FieldName("employeeCode")
    private String employeeCode;
    @SerializedName("EmployeeName")
    @FieldName("employeeName")
    private String employeeName;
    @SerializedName("Active")
    @FieldName("active")
    private boolean active;
    /**
     * Saved as a column; it starts false and only onDismiss sets it.
     */
    @FieldName("dismiss")
    private boolean dismiss = false;

    @Override
    public boolean isDismiss() {
        return dismiss;
    }

    public void setDismiss(boolean dismiss) {
        this.dismiss = dismiss;
    }

    public int getBuySellId() {
        return buySellId;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Reuses a recycled row when given one, otherwise inflates the buy-sell layout. All five texts
     * are overwritten from the getters without trimming, so nothing from a previous card remains.
     * The employee code goes into the view named textBirthdayEmpcode.
     */
    @Override
    public View getView(Context context, LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.eip_buysell_card_layout, parent, false);
        ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
        viewHolderMap.getTextView(R.id.textType).setText(getType());
        viewHolderMap.getTextView(R.id.textDescription).setText(getDescription());
        viewHolderMap.getTextView(R.id.textEmployeeName).setText(getEmployeeName());
        viewHolderMap.getTextView(R.id.textBirthdayEmpcode).setText(getEmployeeCode());
        viewHolderMap.getTextView(R.id.textContact).setText(getContactNumber());
        return convertView;
    }

    /**
     * Returns the same fixed provider value for every listing.
     */
    @Override
    public int getProviderId() {
        return -1;
    }

    @Override
    public int getId() {
        return getBuySellId();
    }

    @Override
    public void onClick(Context context) {

    }

    /**
     * Marks the listing dismissed, then writes it back through the buy-sell table helper. Any
     * exception is caught and dropped, so the flag may stay set in memory only; the helper is
     * closed in finally when it was obtained.
     */
    @Override
    public void onDismiss(Context context) {
        EIPService service = new EIPService(context);
        setDismiss(true);
        TableHelper<BuySell> anniversaryTableHelper = null;
        try {
            anniversaryTableHelper = service.getBuySellDatabase();
            anniversaryTableHelper.insertOrUpdate(null, this);
        } catch (Exception ce) {

        } finally {
            if (anniversaryTableHelper != null)
                anniversaryTableHelper.close();
        }
    }
}

/*
 * Holds one announcement from the sync feed, stored as a row keyed by announcementId, and shows
 * its description as a card. Dismissal is a single boolean column. onDismiss sets it and writes
 * the object back through EIPService's announcement table helper, then closes the helper. Clicking
 * the card does nothing.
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
import crystal.webservice.annotation.DateFormat;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.IsID;
import crystal.webservice.service.annotation.Sync;

import java.util.Date;

@Table(name = "Announement", dataSet = WalletDatabase.class, version = 1, autoIncrementID = false)
@Sync(isSecure = true, syncID = "SyncAnnouncement", syncEvery = 60 * 1000)
public class Announcement implements ICard {

    @SerializedName("AnnouncementId")
    @FieldName("announcementId")
    @IsID
    private int announcementId;
    @SerializedName("Description")
    @FieldName("description")
    private String description;
    /**
     * FromDate and ToDate arrive as dd/MM/yyyy text with the day first; getView does not show
     * them.
     */
    @SerializedName("FromDate")
    @DateFormat(format = "dd/MM/yyyy")
    @FieldName("fromDate")
    private Date fromDate;
    @SerializedName("ToDate")
    @DateFormat(format = "dd/MM/yyyy")
    @FieldName("toDate")
    private Date toDate;
    @SerializedName("Active")
    @FieldName("active")
    private boolean active;
    /**
     * Saved as a column with the row; it starts false and only onDismiss sets it.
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

    public int getAnnouncementId() {
        return announcementId;
    }

    public String getDescription() {
        return description;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public View getView(Context context, LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.eip_announcement_card_layout, parent, false);
        // Trims the description before showing it. description must not be null here, since trim
        // is called on it.
        ViewHolderMap.getViewHolder(convertView).getTextView(R.id.textDescription).setText(getDescription().trim());
        return convertView;
    }

    @Override
    public int getProviderId() {
        return 0x1;
    }

    @Override
    public int getId() {
        return getAnnouncementId();
    }

    @Override
    public void onClick(Context context) {

    }

    /**
     * Sets the flag before writing so the saved row carries it. Exceptions while getting or
     * writing the table are caught and dropped, leaving the flag set in memory only, and the
     * helper is closed only if it was obtained.
     */
    @Override
    public void onDismiss(Context context) {
        EIPService service = new EIPService(context);
        setDismiss(true);
        TableHelper<Announcement> anniversaryTableHelper = null;
        try {
            anniversaryTableHelper = service.getAnnouncementDatabase();
            anniversaryTableHelper.insertOrUpdate(null, this);
        } catch (Exception ce) {

        } finally {
            if (anniversaryTableHelper != null)
                anniversaryTableHelper.close();
        }
    }
}

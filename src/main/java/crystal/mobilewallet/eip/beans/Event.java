/*
 * Holds one event from the sync feed, stored as a row keyed by eventId, and shows it as a card
 * with a fixed "Event" title and its trimmed description. Dismissal is a boolean column: onDismiss
 * sets it and writes it back through EIPService's event table helper. Clicking the card does
 * nothing.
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

@Table(name = "Event", dataSet = WalletDatabase.class, version = 1, autoIncrementID = false)
@Sync(isSecure = true, syncID = "SyncEvent", syncEvery = 60 * 1000)
public class Event implements ICard {

    @SerializedName("EventId")
    @FieldName("eventId")
    @IsID
    private int eventId;
    @SerializedName("Description")
    @FieldName("description")
    private String description;
    /**
     * Parsed from dd/MM/yyyy text, day first; getView does not show it.
     */
    @SerializedName("EventDate")
    @DateFormat(format = "dd/MM/yyyy")
    @FieldName("eventDate")
    private Date eventDate;
    @SerializedName("Active")
    @FieldName("active")
    private boolean active;
    /**
     * Saved as a column; it starts false and only onDismiss sets it.
     */
    @FieldName("dismiss")
    private boolean dismiss = false;

    public int getEventId() {
        return eventId;
    }


    public String getDescription() {
        return description;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public boolean getActive() {
        return active;
    }

    @Override
    public boolean isDismiss() {
        return dismiss;
    }

    public void setDismiss(boolean dismiss) {
        this.dismiss = dismiss;
    }

    /**
     * Inflates the events layout only when no recycled row is given, and overwrites both texts
     * each time. description must not be null, since trim is called on it.
     */
    @Override
    public View getView(Context context, LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.eip_events_card_layout, parent, false);
        ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
        viewHolderMap.getTextView(R.id.textTitleEvent).setText("Event");
        viewHolderMap.getTextView(R.id.textEventDescription).setText(getDescription().trim());
        return convertView;
    }

    @Override
    public int getProviderId() {
        return 0x2;
    }

    @Override
    public int getId() {
        return getEventId();
    }

    @Override
    public void onClick(Context context) {

    }

    /**
     * Sets the flag first so the written row carries it. Exceptions from getting or writing the
     * table are caught and dropped, leaving the flag in memory only, and the helper is closed only
     * when it was obtained.
     */
    @Override
    public void onDismiss(Context context) {
        EIPService service = new EIPService(context);
        setDismiss(true);
        TableHelper<Event> anniversaryTableHelper = null;
        try {
            anniversaryTableHelper = service.getEventDatabase();
            anniversaryTableHelper.insertOrUpdate(null, this);
        } catch (Exception ce) {

        } finally {
            if (anniversaryTableHelper != null)
                anniversaryTableHelper.close();
        }
    }
}

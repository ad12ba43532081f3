/*
 * Read-only contract for a permission or on-duty entry: id, date, entry type as both a numeric id
 * and an enum, start and end, hours as text, remarks, type, and status as text and as an enum.
 */
package crystal.mobilewallet.olms.beans;

import java.util.Date;

public interface IPermissionOnDuty {

	public abstract long getPermissionOnDutyId();

	public abstract Date getEntryDate();

	public abstract int getEntryTypeId();

	public abstract EntryTypeEnum getEntryType();

	public abstract Date getStartDateTime();

	public abstract Date getEndDateTime();

	public abstract String getRemarks();

	public abstract String getHour();

	public abstract String getStatus();

	public abstract String getType();

	public abstract RequestStatusEnum getPermissionStatus();

}

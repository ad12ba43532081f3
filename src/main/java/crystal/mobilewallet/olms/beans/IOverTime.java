/*
 * Read-only view of an overtime entry: id, entry date, start and end, and the hours held as a
 * Date.
 */
package crystal.mobilewallet.olms.beans;

import java.util.Date;

public interface IOverTime {

	public abstract long getEntryId();

	public abstract Date getEntryDate();

	public abstract Date getHours();

	public abstract Date getStartDateTime();

	public abstract Date getEndDateTime();

}

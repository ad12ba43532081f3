/*
 * Read-only view of one punch record: its id, time, in/out marker, punch method, remarks, and
 * location data with accuracy, provider, address and a geo flag.
 */
package crystal.mobilewallet.olms.beans;

import java.util.Date;

public interface ITimeLog {

	public abstract double getAccuracy();

	public abstract String getAddress();

	public abstract Date getDateTime();

	public abstract String getInOut();

	public abstract double getLatitude();

	public abstract long getLogId();

	public abstract double getLongitude();

	public abstract String getProvider();

	public abstract String getPunchMethod();

	public abstract String getRemarks();

	public abstract boolean isIsGeo();

}

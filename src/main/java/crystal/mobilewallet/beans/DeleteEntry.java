/*
 * Deletion record read from JSON keys DeleteId, EntryId, EmployeeId and TableName, marked for
 * secure periodic sync but, unlike Company, carrying no table annotation.
 */
package crystal.mobilewallet.beans;

import com.google.gson.annotations.SerializedName;

import crystal.webservice.service.annotation.Sync;

@Sync(syncID ="SyncDeleteEntry " , syncEvery= 300000, isSecure = true)
public class DeleteEntry {
	
	@SerializedName("DeleteId")
	private int deleteid;
	
	/**
	 * Entry and employee ids are held as double while the delete id is int, so a whole id reads
	 * back as, for example, 42.0.
	 */
	@SerializedName("EntryId")
	private double entryId;
	
	@SerializedName("EmployeeId")
	private double employeeId;
	
	@SerializedName("TableName")
	private String tableName;
	
	public int getDeleteid() {
		return deleteid;
	}
	public void setDeleteid(int deleteid) {
		this.deleteid = deleteid;
	}
	public double getEntryId() {
		return entryId;
	}
	public void setEntryId(double entryId) {
		this.entryId = entryId;
	}
	public double getEmployeeId() {
		return employeeId;
	}
	public void setEmployeeId(double employeeId) {
		this.employeeId = employeeId;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}

package crystal.mobilewallet.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One row of the employee search (Common/SearchEmployees). It is passed between the HR screens in
 * fragment arguments, hence Serializable.
 */
public class Employee implements Serializable {

	@SerializedName("EmployeeId")
	private int employeeId;

	@SerializedName("EmployeeName")
	private String employeeName;

	@SerializedName("EmployeeCode")
	private String employeeCode;

	public int getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(int employeeId) {
		this.employeeId = employeeId;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public String getEmployeeCode() {
		return employeeCode;
	}

	public void setEmployeeCode(String employeeCode) {
		this.employeeCode = employeeCode;
	}
}

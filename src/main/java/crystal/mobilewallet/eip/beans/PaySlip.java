/*
 * Holds one payroll entry, parsed from JSON through @SerializedName keys, stored in the PaySlip
 * table keyed by payrollDetailsID, and marked with a @Sync entry. Amounts are doubles, and the
 * showPF and showPaySlip flags arrive with the figures. Only totalPF, payYear and netPay have
 * setters, so those are the only fields a caller can change after parsing.
 */
package crystal.mobilewallet.eip.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobilewallet.beans.WalletDatabase;
import crystal.util.sqlite.annotations.Table;
import crystal.webservice.annotation.DateFormat;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.IsID;
import crystal.webservice.service.annotation.Sync;

import java.io.Serializable;
import java.util.Date;

@Table(dataSet=WalletDatabase.class, name="PaySlip", autoIncrementID=false, version=1)
@Sync(syncID="SyncPayslip",isSecure=true,syncEvery=60*1000L)
public class PaySlip implements Serializable{
	
	@SerializedName("PayrollDetailsID")	
	@IsID
	@FieldName("payrollDetailsID")	
	private int payrollDetailsID;
	
	@SerializedName("PayMonth")	
	@FieldName("payMonth")
	private String payMonth;
	
	@SerializedName("PayYear")	
	@FieldName("payYear")
	private String payYear;
	
	/**
	 * This is parsed with dd/MM/yyyy, while payMonth and payYear stay as separate strings.
	 */
	@SerializedName("PayMonthYear")	
	@DateFormat(format="dd/MM/yyyy")
	@FieldName("payMonthYear")
	private Date payMonthYear;
	
	@SerializedName("NetPay")	
	@FieldName("netPay")
	private double netPay;
	
	@SerializedName("ShowPF")	
	@FieldName("showPF") 
	private boolean showPF;
	
	@SerializedName("ShowPaySlip")	
	@FieldName("showPaySlip") 
	private boolean showPaySlip;	

	@SerializedName("PF")	
	@FieldName("pf")
	private double pf;
	
	@SerializedName("EPF")	
	@FieldName("epf")
	private double epf;
	
	@SerializedName("FPF")	
	@FieldName("fpf")
	private double fpf;
	
	@SerializedName("VPF")	
	@FieldName("vpf")
	private double vpf;
	
	@SerializedName("TotalPF")	
	@FieldName("totalPF")
	private double totalPF;
	
	public int getPayrollDetailsID() {
		return payrollDetailsID;
	}

	public String getPayMonth() {
		return payMonth;
	}

	public String getPayYear() {
		return payYear;
	}
	
	public Date getPayMonthYear() {
		return payMonthYear;
	}
	
	public double getNetPay() {
		return netPay;
	}

	public boolean isShowPF() {
		return showPF;
	}

	public boolean isShowPaySlip() {
		return showPaySlip;
	}

	public double getPf() {
		return pf;
	}

	public double getEpf() {
		return epf;
	}

	public double getFpf() {
		return fpf;
	}

	public double getTotalPF() {
		return totalPF;
	}

	public double getVpf() {
		return vpf;
	}
	
	/**
	 * This overwrites totalPF directly. Nothing here derives it from pf, epf, fpf or vpf, so the
	 * caller supplies the value.
	 */
	public void setTotalPF(double netPf)
	{
		this.totalPF=netPf;
	}

	public void setPayYear(String payYear) {
		this.payYear = payYear;
	}

	public void setNetPay(double netPay) {
		this.netPay = netPay;
	}
}

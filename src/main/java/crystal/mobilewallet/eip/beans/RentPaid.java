/*
 * Holds one month's rent split into metro and non-metro amounts, filled by Gson and able to be
 * flattened into an Android Parcel. The Parcel constructor reads month, metroPaid and nonMetroPaid
 * in the same order that writeToParcel writes them, so the two methods must change together.
 */
package crystal.mobilewallet.eip.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RentPaid implements Parcelable, Serializable, Cloneable{
	
	@SerializedName("Month")
	private String month;
	
	@SerializedName("MetroPaid")
	private double metroPaid;
	
	@SerializedName("NonMetroPaid")
	private double nonMetroPaid;
	
	/**
	 * This no-argument constructor lets Gson create instances before filling in the fields.
	 */
	public RentPaid() {
		
	}

	public RentPaid(Parcel in) {
		this.month = in.readString();
		this.metroPaid = in.readDouble();
		this.nonMetroPaid = in.readDouble();
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public double getMetroPaid() {
		return metroPaid;
	}

	public void setMetroPaid(double metroPaid) {
		this.metroPaid = metroPaid;
	}

	public double getNonMetroPaid() {
		return nonMetroPaid;
	}

	public void setNonMetroPaid(double nonMetroPaid) {
		this.nonMetroPaid = nonMetroPaid;
	}
	
	@Override
	public int describeContents() {
		return 2;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(month);
		dest.writeDouble(metroPaid);
		dest.writeDouble(nonMetroPaid);
		
	}
	
	/**
	 * Android rebuilds instances from a Parcel through CREATOR, which delegates to the Parcel
	 * constructor.
	 */
	public static Parcelable.Creator<RentPaid> CREATOR = new Parcelable.Creator<RentPaid>() {
		@Override
		public RentPaid createFromParcel(Parcel source) {
			return new RentPaid(source);
		}
		@Override
		public RentPaid[] newArray(int size) {
			return new RentPaid[size];
		}
	};

}

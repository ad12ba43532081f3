package crystal.mobilewallet.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One office Wi-Fi network of the login (Login "WifiConfig"): its SSID and the BSSIDs of its access
 * points. The Wi-Fi auto punch matches a scan result on the SSID and one of the BSSIDs.
 */
public class WifiConfig {

	@SerializedName("SSID")
	private String SSID;

	@SerializedName("BSSID")
	private List<String> BSSID;

	public String getSSID() {
		return SSID;
	}

	public List<String> getBSSID() {
		return BSSID;
	}
}

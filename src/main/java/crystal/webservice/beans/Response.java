package crystal.webservice.beans;

import com.google.gson.annotations.SerializedName;

/**
 * A plain reply of the server carrying only a message, such as "Session Expired".
 */
public class Response {
	@SerializedName("Message")
	public String Message;
}

package crystal.webservice.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import crystal.util.HeaderUtil;
import crystal.webservice.HttpPost;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * Logs the user in on the server and keeps the session. The app supplies the calls, the stored
 * session and the header it travels in. The flag telling that the user must log in again, with
 * the server's message, is kept here in the default preferences.
 */
public abstract class LoginService {

	private static final String REQUIRED_LOGIN = "RequiredLogin";
	private static final String REQUIRED_LOGIN_MESSAGE = "RequiredLoginMessage";
	private static final String HEADER_MESSAGE = "Message";

	private Context context;

	public LoginService(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public abstract void Authenticate(Bundle bundle, LoginListener listener);

	/**
	 * Logs in again with the stored credentials. Returns false when the login cannot be started,
	 * in which case the listener is not called.
	 */
	public abstract boolean AutoLogin(LoginListener listener);

	public abstract String getSessionIDHeaderKey();

	public abstract String getSessionID();

	/**
	 * The session id the server sent in the session header, or null.
	 */
	public String getSessionID(Header[] Headers) {
		return HeaderUtil.getValue(Headers, getSessionIDHeaderKey());
	}

	/**
	 * The server's Message header when it sent one, otherwise a text for the status.
	 */
	public static String getMessage(int StatusCode, Header[] Headers) {
		String message = HeaderUtil.getValue(Headers, HEADER_MESSAGE);
		if (message != null)
			return message;
		switch (StatusCode) {
		case HttpStatus.SC_OK:
			return "Successful";
		case HttpPost.NO_NETWORK:
			return "Data connection is required to process request";
		case HttpPost.HOST_NOT_AVAILABLE:
		case HttpPost.HTTP_UNKNOWN_HOST:
			return "Unable to connect to Host Server";
		case HttpPost.HTTP_CONNECTION_REFUSED:
			return "Connection refused by Host Server";
		case HttpPost.HTTP_RESPONSE_NULL:
			return "No response from server";
		case HttpPost.RESPONSE_ERROR:
			return "Invalid response from server";
		case HttpPost.HTTP_ERROR:
			return "Unable to process request";
		default:
			return "Unable to process request (" + StatusCode + ")";
		}
	}

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean isRequiredLogin() {
		return getPreferences().getBoolean(REQUIRED_LOGIN, false);
	}

	/**
	 * Clearing the flag also clears the message.
	 */
	public void setRequiredLogin(boolean requiredLogin) {
		SharedPreferences.Editor editor = getPreferences().edit().putBoolean(REQUIRED_LOGIN, requiredLogin);
		if (!requiredLogin)
			editor.remove(REQUIRED_LOGIN_MESSAGE);
		editor.commit();
	}

	/**
	 * Sets the flag, keeping the message to show on the login screen.
	 */
	public void setRequiredLogin(String Message) {
		getPreferences().edit().putBoolean(REQUIRED_LOGIN, true).putString(REQUIRED_LOGIN_MESSAGE, Message).commit();
	}

	public String getRequiredLoginMessage() {
		return getPreferences().getString(REQUIRED_LOGIN_MESSAGE, null);
	}
}

package crystal.webservice.service;

/**
 * Outcome of a login.
 */
public interface LoginListener {
	public void onLoginComplete(String SessionID, String UserCode);

	public void onLoginFailed(String Message);
}

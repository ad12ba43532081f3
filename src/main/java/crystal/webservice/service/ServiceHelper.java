package crystal.webservice.service;

import org.apache.http.Header;

/**
 * Text for the outcome of a web call: the server's "Message" header when it sent one, otherwise a
 * text for the status code.
 */
public class ServiceHelper {

	public static String getMessage(int StatusCode, Header[] Headers) {
		return LoginService.getMessage(StatusCode, Headers);
	}
}

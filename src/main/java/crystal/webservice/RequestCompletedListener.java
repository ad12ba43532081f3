package crystal.webservice;

import org.apache.http.Header;

/**
 * Receives the outcome of one web request: the caller's request code, the HTTP status (or one of
 * the negative codes of HttpPost), the status line, the parsed data and the response headers.
 */
public interface RequestCompletedListener {
	public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header[] Headers);
}

/*
 * Base for clients that call named methods of one remote service, building each URL from the base
 * URL, service name and method name joined by slashes. callMethod and downloadFile wrap each
 * request in a caller object. The caller checks the login session, sends an HttpPost or
 * HttpFileGet through the shared WebService, and inspects the reply before forwarding it to the
 * listener. A reply reporting "Session Expired" starts an automatic login through LoginService,
 * and a completed login reruns the request, up to five sends per caller. A "Redirect" response
 * header is reduced to a base URL and passed to the updateBaseUrl hook.
 */
package crystal.webservice.service;

import android.content.Context;

import crystal.util.HeaderUtil;
import crystal.webservice.HttpFileGet;
import crystal.webservice.HttpPost;
import crystal.webservice.RequestCompletedListener;
import crystal.webservice.SynchronizationThread;
import crystal.webservice.WebService;
import crystal.webservice.beans.Response;
import crystal.webservice.service.annotation.SessionID;

import org.apache.http.Header;

public abstract class AbstractWebService {

	private Context context;
	private String BaseURL;
	private WebService service;
	private LoginService loginService;

	/**
	 * The WebService is obtained through WebService.connect with the map resource ID; the login
	 * service supplies session IDs and automatic login to every caller.
	 */
	public AbstractWebService(Context context, String BaseURL, int MapResourceID, LoginService loginService) {
		this.BaseURL = BaseURL;
		this.context = context;
		this.service = WebService.connect(context, MapResourceID);

		this.loginService = loginService;
	}

	public abstract String getServiceName();

	public void callMethod(String MethodName, int RequestCode, Object Data, RequestCompletedListener listener) {
		callMethod(MethodName, RequestCode, Data, false, listener);
	}

	public void callMethod(String MethodName, int RequestCode, Object Data, boolean isSecured,
			RequestCompletedListener listener) {
		// For example, base "x/api", service "Orders" and method "List" give "x/api/Orders/List".
		String URL = BaseURL + "/" + getServiceName() + "/" + MethodName;
		MethodCaller caller = new MethodCaller(context, RequestCode, URL, Data, isSecured, listener);
		// run is called on the current thread; whether the request itself runs here is decided
		// inside MethodCaller.
		caller.run();
	}

	public void downloadFile(String MethodName, int RequestCode, Object Data, boolean isSecured,
			RequestCompletedListener listener) {
		String URL = BaseURL + "/" + getServiceName() + "/" + MethodName;
		FileMethodCaller caller = new FileMethodCaller(context, RequestCode, URL, Data, isSecured, listener);
		caller.run();
	}

	/**
	 * Counted per caller object, so each call gets its own limit of sends, including those made
	 * after a re-login.
	 */
	private static final int MAX_RETRY = 5;

	/**
	 * Sends one method request and re-sends it after a session-expired login. It acts as its own
	 * request and login listener, so control loops run, onRequestCompleted, AutoLogin,
	 * onLoginComplete, run.
	 */
	public class MethodCaller implements Runnable, RequestCompletedListener, LoginListener {

		private static final int METHOD_REQUEST = 1;

		private int RequestCode;
		private RequestCompletedListener listener;

		private String URL;
		private Context context;
		private Object object;
		private int retry = 0;
		private boolean isSecure;

		public MethodCaller(Context context, int RequestCode, String URL, Object object, boolean isSecure,
				RequestCompletedListener listener) {
			this.URL = URL;
			this.context = context;
			this.object = object;
			this.listener = listener;
			this.RequestCode = RequestCode;
			this.isSecure = isSecure;
		}

		@Override
		public void run() {

			String SessionID = loginService.getSessionID();

			// A session is needed when the call is marked secure or the data's class carries
			// @SessionID; without one, the request waits for login and onLoginComplete restarts
			// run.
			if (isSecure || object.getClass().isAnnotationPresent(SessionID.class)) {
				if (SessionID == null) {
					// When AutoLogin returns false, the listener gets status -11 here; when it
					// returns true, nothing is sent until the login callback arrives.
					if (!authenticate()) {
						listener.onRequestCompleted(RequestCode, -11, "Unable to Login", null,
								null);
					}
					return;
				}
			}

			if (retry < MAX_RETRY) {
				retry++;
				HttpPost post = new HttpPost(context, METHOD_REQUEST, URL, object, this);

				// The session header is added only for secure calls, not for data that only
				// carries @SessionID.
				if (isSecure) {
					post.addHeader(loginService.getSessionIDHeaderKey(), SessionID);
				}

				// On the synchronization thread the post runs inline instead of being queued on
				// the WebService.
				if (SynchronizationThread.isCurrentThread()) {
					post.run();
				} else {
					service.submit(post);
				}
			} else {
				listener.onRequestCompleted(RequestCode, -11, "Max Retried", null, null);
			}
		}

		@Override
		public void onRequestCompleted(int RequestCode, int StatusCode, String Message, Object Data, Header[] Headers) {
			String tempMessage;

			switch (RequestCode) {
			case METHOD_REQUEST:

				// Expiry is read from the Response bean's Message when the reply is one, otherwise
				// from the message header; the match ignores case.
				if (Data != null && Data instanceof Response) {
					Response response = (Response) Data;
					if (response.Message.equalsIgnoreCase("Session Expired")) {
						// If a login is started, this reply is dropped and the listener is not
						// called; the rerun delivers the final answer.
						if (authenticate()) {
							return;
						}
					}
				} else {
					tempMessage = HeaderUtil.getValue(Headers, getMessageHeaderName());
					if (tempMessage != null && tempMessage.equalsIgnoreCase("Session Expired")) {
						if (authenticate()) {
							return;
						}
					}
				}

				// Redirects are checked for every reply that is passed on.
				checkRedirectURL(URL, Headers);
				listener.onRequestCompleted(this.RequestCode, StatusCode, Message, Data, Headers);
				break;
			}
		}

		public boolean authenticate() {
			return loginService.AutoLogin(this);
		}

		@Override
		public void onLoginComplete(String SessionID, String UserCode) {
			run();
		}

		@Override
		public void onLoginFailed(String Message) {
			listener.onRequestCompleted(RequestCode, -11, Message, null, null);
		}
	}

	/**
	 * Same flow as MethodCaller for file downloads, except that it is always queued on the
	 * WebService. The listener receives the downloaded file from the latest HttpFileGet instead of
	 * the reply data.
	 */
	public class FileMethodCaller implements Runnable, RequestCompletedListener, LoginListener {
		private static final int METHOD_REQUEST = 1;

		private int RequestCode;
		private RequestCompletedListener listener;

		private String URL;
		private Context context;
		private Object object;
		private HttpFileGet fileGet;
		private boolean isSecure;
		private int retry = 0;

		public FileMethodCaller(Context context, int RequestCode, String URL, Object object, boolean isSecure,
				RequestCompletedListener listener) {
			this.URL = URL;
			this.context = context;
			this.object = object;
			this.listener = listener;
			this.RequestCode = RequestCode;
			this.isSecure = isSecure;
		}

		@Override
		public void run() {
			String SessionID = loginService.getSessionID();
			if (isSecure || object.getClass().isAnnotationPresent(SessionID.class)) {
				if (SessionID == null) {
					if (!authenticate()) {
						listener.onRequestCompleted(RequestCode, -11, "Unable to Login", null,
								null);
					}
					return;
				}
			}

			if (retry < MAX_RETRY) {
				retry++;
				fileGet = new HttpFileGet(context, METHOD_REQUEST, URL, object, this);

				if (isSecure) {
					fileGet.addHeader(loginService.getSessionIDHeaderKey(), SessionID);
				}

				service.submit(fileGet);
			} else {
				listener.onRequestCompleted(RequestCode, -11, "Max Retried", null, null);
			}
		}

		@Override
		public void onRequestCompleted(int RequestCode, int StatusCode, String Message, Object Data, Header[] Headers) {
			String tempMessage;

			switch (RequestCode) {
			case METHOD_REQUEST:

				if (Data != null && Data instanceof Response) {
					Response response = (Response) Data;
					if (response.Message.equalsIgnoreCase("Session Expired")) {
						if (authenticate()) {
							return;
						}
					}
				} else {
					tempMessage = HeaderUtil.getValue(Headers, getMessageHeaderName());
					if (tempMessage != null && tempMessage.equalsIgnoreCase("Session Expired")) {
						if (authenticate()) {
							return;
						}
					}
				}

				checkRedirectURL(URL, Headers);
				// fileGet holds the most recent request, set in run before submission.
				listener.onRequestCompleted(this.RequestCode, StatusCode, Message, fileGet.getOutFile(), Headers);
				break;
			}
		}

		public boolean authenticate() {
			return loginService.AutoLogin(this);
		}

		@Override
		public void onLoginComplete(String SessionID, String UserCode) {
			run();
		}

		@Override
		public void onLoginFailed(String Message) {
			listener.onRequestCompleted(RequestCode, -11, Message, null, null);
		}
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Name of the response header read for the session-expired message; subclasses may override
	 * it.
	 */
	public String getMessageHeaderName() {
		return "Message";
	}

	/**
	 * Acts only when a "Redirect" header is present; both URLs are lowercased before the base is
	 * derived.
	 */
	private void checkRedirectURL(String URL, Header[] headers) {
		String redirectUrl = HeaderUtil.getValue(headers, "Redirect");
		if (redirectUrl != null) {

			this.updateBaseUrl(URL.toLowerCase(), redirectUrl.toLowerCase(),
					this.findBaseUrl(URL.toLowerCase(), redirectUrl.toLowerCase()));
		}
	}

	/**
	 * Returns the part of newUrl before "/servicename/", so "x/api/orders/list" with service
	 * "Orders" gives "x/api"; returns null when that segment is absent.
	 */
	private String findBaseUrl(String oldUrl, String newUrl) {
		String ServiceNameLower = "/" + getServiceName().toLowerCase() + "/";
		int nIndex = newUrl.indexOf(ServiceNameLower);
		String baseUrl = null;
		if (nIndex >= 0) {
			baseUrl = newUrl.substring(0, nIndex);
		}
		return baseUrl;
	}

	/**
	 * Does nothing in this class; receives the lowercased request URL, the redirect URL and the
	 * derived base, which may be null.
	 */
	protected void updateBaseUrl(String oldUrl, String newUrl, String baseUrl) {
	}
}

/*
 * Sends one POST and reports status, headers and parsed body to a RequestCompletedListener,
 * logging each step to logcat and to WebLog. post() first checks network and host reachability. It
 * then sends either a ready HttpEntity or the request object as JSON, follows 301/302 redirects by
 * recursing with the new URL, and reads any response body fully into a string. sendResponse()
 * turns the outcome into a single publishResult() call. That call runs the listener directly on
 * the SynchronizationThread and posts it to the UI thread otherwise.
 */
package crystal.webservice;

import android.content.Context;
import android.util.Log;

import crystal.log.LogEntry;
import crystal.util.NetworkHelper;
import crystal.util.Util;
import crystal.webservice.service.WebLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class HttpPost extends WebServiceRunner {

	/**
	 * Negative codes reported instead of an HTTP status when there is no usable response; -17 and
	 * -18 come from the checks made before any request.
	 */
	public static final int NO_NETWORK = -17;
	public static final int HOST_NOT_AVAILABLE = -18;
	public static final int HTTP_RESPONSE_NULL = -10;
	public static final int HTTP_ERROR = -11;
	public static final int HTTP_UNKNOWN_HOST = -12;
	public static final int HTTP_CONNECTION_REFUSED = -16;
	public static final int RESPONSE_ERROR = -15;
	
	public static final String HEADER_REDIRECT = "Redirect";
	
	private static final String POST = "Post";
	private ArrayList<NameValuePair> Headers = new ArrayList<NameValuePair>();
	private String URL;
	private Context context;
	private Object object;
	private HttpResponse response;
	private RequestCompletedListener listener;
	private int RequestCode;
	private boolean isRedirect = false;
	/**
	 * URLs already redirected from; a repeated URL fails the add, so a redirect loop stops and its
	 * 3xx reply is delivered as the result.
	 */
	private HashSet<String> redirectedFrom = new HashSet<String>();

	public HttpPost(Context context,int RequestCode, String URL, Object object, RequestCompletedListener listener) {
		this.URL = URL;
		this.context = context;
		if(object==null)
			throw new IllegalArgumentException("Object cannot be null. Try Empty Json instead.");
		this.object = object;
		this.listener = listener;
		this.RequestCode = RequestCode;
	}

	@Override
	public void run() {
		post();
	}
	
	/**
	 * Writes a DEBUG entry to the WebLog for this context.
	 */
	private void log(String tag, String msg){
		WebLog.getLog(this.context).write(new LogEntry(new Date(), tag, msg,crystal.log.LogEntry.LogLevel.DEBUG));
	}
	
	/**
	 * Writes the message as an ERROR entry and, when an exception is given, its full stack trace
	 * as a second ERROR entry.
	 */
	private void error(String tag, String msg, Exception e){
		WebLog logger = WebLog.getLog(this.context);
		logger.write(new LogEntry(new Date(), tag, msg,crystal.log.LogEntry.LogLevel.ERROR));
		if(e != null){
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String stackTrace = sw.toString(); 
			logger.write(new LogEntry(new Date(), tag, stackTrace,crystal.log.LogEntry.LogLevel.ERROR));
		}
	}

	public void addHeader(String name, String value) {
		Headers.add(new BasicNameValuePair(name, value));
	}

	public void post() {
		// These checks report NO_NETWORK or HOST_NOT_AVAILABLE with a null payload before any
		// connection is opened. They run again on each redirect, against the new URL.
		if(!NetworkHelper.isNetworkAvailable(context))
			sendResponse(NO_NETWORK,"Data connection is required to process request",null);
		else if(!NetworkHelper.isHostAvailable(context, URL))
			sendResponse(HOST_NOT_AVAILABLE,"Unable to connect to Host Server",null);
			else{
		int status = HTTP_RESPONSE_NULL;
		String StatusLine = null;
		String response = null;
		HttpParams httpParameters = new BasicHttpParams();
		// Automatic redirects are off so the code below follows them with its loop guard and
		// records the Redirect header.
		HttpClientParams.setRedirecting(httpParameters, false);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		org.apache.http.client.methods.HttpPost httpPost;	
		httpPost = new org.apache.http.client.methods.HttpPost(URL);
		try {
			
			httpPost.addHeader("Source", "Android");
			httpPost.addHeader("Accepts", "application/json");
			Log.v(POST, URL);
			log("HttpPost","URL: " + URL);
			
			HttpEntity entity;
			// A caller-supplied HttpEntity is sent unchanged with its own content type header. Any
			// other object is serialized as JSON and sent as application/json.
			if(this.object instanceof HttpEntity){
				entity = (HttpEntity)this.object;
				httpPost.addHeader(entity.getContentType());
			}
			else{
				String Json = WebService.serializeWebServiceObject(context,object);
				Log.v(POST, "Request Json");
				Log.v(POST, Json);
				log("HttpPost","Request Json: " + Json);
				httpPost.addHeader("Content-type", "application/json");
				entity = new StringEntity(Json);
			}			
			httpPost.setEntity(entity);
			// Headers from addHeader are appended after the content type, so a repeated name such
			// as Content-type is sent twice rather than replaced.
			for (NameValuePair h : Headers) {
				httpPost.addHeader(h.getName(), h.getValue());
			}
			this.response = null;
			try {
				Log.v(POST, "Executing Web Request");
				this.response = httpClient.execute(httpPost);
				// The recursive post() delivers the result itself, so returning here keeps the
				// listener to one call.
				if (this.response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY || this.response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY) {
					Header Server = this.response.getFirstHeader("location");
					if (Server != null && redirectedFrom.add(URL)) {
						URL = Server.getValue();
						isRedirect = true;
						post();
						return;
					}
				}

				Log.v(POST, "Completed Web Request");
			} catch (HttpHostConnectException e) {
				Log.e(POST, "Connection refused", e);
				error("HttpPost","Connection refused", null);
				status = HTTP_CONNECTION_REFUSED;
			} catch (Exception e) {
				Log.e(POST, "Failed Web Request", e);
				error("HttpPost","Failed Web Request", e);
			}
			// Status stays -16 for a refused connection or -10 for any other failure of execute,
			// because the inner catch leaves response null. The body is read into a string
			// whatever its content type.
			if (this.response != null) {
				status = this.response.getStatusLine().getStatusCode();
				StatusLine = this.response.getStatusLine().getReasonPhrase();
				InputStream ResponseStream;
				HttpEntity ret = this.response.getEntity();
				if(ret==null)
					status = HTTP_RESPONSE_NULL;
				else{
				ResponseStream = ret.getContent();
				response =  Util.getStringFromByteArray(Util.ReadToEOF(ResponseStream, ret.getContentLength()));
				ResponseStream.close();
				}
				
			}
		} catch (UnknownHostException e) {
			Log.e(POST, "Error", e);
			error("HttpPost","Error", e);
			status = HTTP_UNKNOWN_HOST;

		} catch (UnsupportedEncodingException e) {
			Log.e(POST, "Error", e);
			error("HttpPost","Error", e);
			status = HTTP_ERROR;

		} catch (ClientProtocolException e) {
			Log.e(POST, "Error", e);
			error("HttpPost","Error", e);
			status = HTTP_ERROR;

		} catch (IOException e) {
			Log.e(POST, "Error", e);
			error("HttpPost","Error", e);
			status = HTTP_ERROR;

		} catch (Exception e) {
			Log.e(POST, "Error", e);
			error("HttpPost","Error", e);
			status = HTTP_ERROR;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		if (status == 0)
			status = HttpStatus.SC_OK;
		sendResponse(status, StatusLine, response);
	}
	
	}

	/**
	 * Appends a Redirect header with the final URL after a redirect, then chooses the outcome. A
	 * 200 with no payload becomes HTTP_RESPONSE_NULL. Any other status without a payload, such as
	 * NO_NETWORK, passes through with null data. A payload with a non-200 status gives that status
	 * and null data. A 200 payload is parsed by getObject, or reported as RESPONSE_ERROR if
	 * parsing throws.
	 */
	public void sendResponse(final int Status, final String StatusMessage, final String PayLoads) {
		Header[] headers;
		if (this.response != null) {
			headers = this.response.getAllHeaders();
		} else {
			headers = null;
		}
		log("HttpPost",StatusMessage);
		if (isRedirect && headers != null) {
			Header[] temp = new Header[headers.length + 1];
			for (int i = 0; i < headers.length; i++) {
				temp[i] = headers[i];
			}
			temp[temp.length - 1] = new CustomHeader(HEADER_REDIRECT, URL);
			headers = temp;

		}

		if (Status == 200 && PayLoads == null) {
			log("HttpPost","Response is Null");
			publishResult(RequestCode, HttpPost.HTTP_RESPONSE_NULL , StatusMessage, null, headers);
			return;
		} else if (PayLoads == null) {
			publishResult(RequestCode, Status, StatusMessage, null, headers);
			return;
		} else {
			Log.v("HttpResponse", URL);
			// Reached only with a payload, which post() sets only once a response exists, so
			// this.response is not null on that path.
			Log.v("HttpResponse", this.response.getStatusLine().getReasonPhrase());
			if (headers != null) {
				Log.v("HttpResponse", "--Headers--");
				StringBuilder headerstr = new StringBuilder();
				for (Header h : headers) {
					Log.v("HttpResponse", h.getName() + "=" + h.getValue());
					headerstr.append(h.getName() + "=" + h.getValue() + "\n");
				}
				log("HttpPost","Header: \n" + headerstr.toString());
				
			}
			Log.v("HttpResponse", PayLoads);
			log("HttpPost","Response: " + PayLoads);
			
			if (this.response.getStatusLine().getStatusCode() != 200) {
				publishResult(RequestCode, HttpPost.this.response.getStatusLine().getStatusCode(), StatusMessage, null, headers);
			} else {
				Object o;
				try {
					o = getObject(PayLoads);
				} catch (Exception e) {
					Log.e("Parser", "Error", e);
					error("HttpPost","Parser failed", e);
					publishResult(RequestCode, HttpPost.RESPONSE_ERROR, StatusMessage, null, headers);
					return;
				}
				publishResult(RequestCode, Status, StatusMessage, o, headers);
			}
		}
	}
	
	/**
	 * Calls the listener inline when already on the SynchronizationThread, so the result arrives
	 * before this method returns. From any other thread the call is posted through
	 * WebService.runOnUIThread.
	 */
	private void publishResult(final int requestCode,final int StatusCode,final String StatusLine,final Object Data,final Header[] Headers){
		if(SynchronizationThread.isCurrentThread()){
			listener.onRequestCompleted(requestCode, StatusCode, StatusLine, Data, Headers);
		}else 
			WebService.runOnUIThread(new Runnable() {
				 public void run(){
					 listener.onRequestCompleted(requestCode, StatusCode, StatusLine, Data, Headers);
				}
			});
	}
	
	/**
	 * Header built from a plain name and value, used for the Redirect header; getElements returns
	 * null, so only the name and value carry data.
	 */
	public static class CustomHeader extends BasicNameValuePair implements Header {
		public CustomHeader(String key, String value) {
			super(key, value);
		}
		@Override
		public HeaderElement[] getElements() throws ParseException {
			return null;
		}
	}
	
}

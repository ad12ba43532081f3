/*
 * Sends one JSON POST built from the request object and reports the outcome to a
 * RequestCompletedListener on the UI thread. Any non-JSON response body is saved to a cache file
 * reserved for this request. The constructor reserves that file, and post() performs the request,
 * following 301/302 redirects by calling itself with the new URL. sendResponse() and
 * processSendResponse() then turn status and payload into one listener call. The HttpResponse is
 * kept in a field because those two methods read its headers and status line after post() is done
 * with it.
 */
package crystal.webservice;

import android.content.Context;
import android.util.Log;

import crystal.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class HttpFileGet extends WebServiceRunner {

	/**
	 * Negative codes reported instead of an HTTP status when there is no usable response; being
	 * negative, they never overlap real status codes.
	 */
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
	 * URLs a redirect has already been followed from. For A redirecting to B and B back to A, both
	 * are added, the third request (to A again) is not followed, and its 302 reaches the listener.
	 */
	private HashSet<String> redirectedFrom = new HashSet<String>();
	private File outFile ;
	/**
	 * Shared by all instances, so successive requests get tempFile1, tempFile2 and so on.
	 */
	private static final AtomicInteger files = new AtomicInteger();

	/**
	 * Rejects a null request object because post() always serializes it into the body.
	 */
	public HttpFileGet(Context context,int RequestCode, String URL, Object object, RequestCompletedListener listener) {
		this.URL = URL;
		this.context = context;
		if(object==null)
			throw new IllegalArgumentException("Object cannot be null. Try Empty Json instead.");
		this.object = object;
		this.listener = listener;
		this.RequestCode = RequestCode;
		 // Each request has its own file in the cache directory, so downloads that run together
		 // don't write into one file. It is deleted here so a file left by an earlier run of the
		 // app is not read as this one's output.
		 outFile = new File(context.getCacheDir(), "tempFile" + files.incrementAndGet());
		 outFile.delete();
	}

	@Override
	public void run() {
		post();
	}

	public void addHeader(String name, String value) {
		Headers.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Holds content only after completion: post() clears it for JSON replies and for every
	 * failure.
	 */
	public File getOutFile(){
		return outFile;
	}

	public void post() {
		// Stays -10 when execute throws anything but a refused connection, because the inner catch
		// swallows the exception and leaves response null.
		int status = HTTP_RESPONSE_NULL;
		String StatusLine = null;
		// Holds the text payload; it shadows the field of the same name, which holds the
		// HttpResponse.
		String response = null;
		HttpParams httpParameters = new BasicHttpParams();
		// Automatic redirects are off so they are handled below, where the loop guard and the
		// Redirect header apply.
		HttpClientParams.setRedirecting(httpParameters, false);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		org.apache.http.client.methods.HttpPost httpPost;
		httpPost = new org.apache.http.client.methods.HttpPost(URL);
		try {
			httpPost.addHeader("Source", "Android");
			httpPost.addHeader("Content-type", "application/json");
			httpPost.addHeader("Accepts", "*");
			for (NameValuePair h : Headers) {
				httpPost.addHeader(h.getName(), h.getValue());
			}
			String Json = WebService.serializeWebServiceObject(context,object);
			Log.v(POST, URL);
			Log.v(POST, "Request Json");
			Log.v(POST, Json);

			StringEntity jsonEntity = new StringEntity(Json);
			httpPost.setEntity(jsonEntity);
			this.response = null;
			try {
				Log.v(POST, "Executing Web Request");
				this.response = httpClient.execute(httpPost);
				// The recursive post() delivers the result itself, so returning here keeps the
				// listener to one call; this call's finally still shuts its own client down.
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
				status = HTTP_CONNECTION_REFUSED;
			} catch (Exception e) {
				Log.e(POST, "Failed Web Request", e);
			}
			if (this.response != null) {
				status = this.response.getStatusLine().getStatusCode();
				StatusLine = this.response.getStatusLine().getReasonPhrase();
				InputStream ResponseStream = null;
				HttpEntity entity = this.response.getEntity();
				if(entity==null)
					status = HTTP_RESPONSE_NULL;
				else{
					// Matches case-insensitively and by substring, so "application/json;
					// charset=utf-8" is read into memory as JSON.
					if(entity.getContentType() != null && entity.getContentType().getValue().toLowerCase(Locale.ENGLISH).contains("application/json")){
					 ResponseStream = entity.getContent();
					response =  Util.getStringFromByteArray(Util.ReadToEOF(ResponseStream, entity.getContentLength()));
					ResponseStream.close();
					 outFile = null;
					}else{
						// Non-JSON content is written to the cache file
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(outFile);
							byte[] buffer = new byte[2048];
							ResponseStream = entity.getContent();
							int count;
							while ((count = ResponseStream.read(buffer)) != -1) {
								fos.write(buffer, 0, count);
							}
							// A fixed JSON body gives processSendResponse a non-null payload to
							// parse, so a 200 is reported as success while the data itself sits in
							// outFile.
							response = "{ \"d\": true }";
						} catch (Exception exception) {
							// Rethrown so the outer handlers set HTTP_ERROR and clear outFile,
							// after the finally has closed both streams.
							throw exception;
						} finally {
							if (fos != null) {
								fos.close();
							}
							if (ResponseStream != null) {
								ResponseStream.close();
							}
						}
					}
				}
				
			}
		} catch (UnknownHostException e) {
			// Each failure path clears outFile, so callers get null rather than a partly written
			// file.
			Log.e(POST, "Error", e);
			status = HTTP_UNKNOWN_HOST;
			outFile = null;

		} catch (UnsupportedEncodingException e) {
			Log.e(POST, "Error", e);
			status = HTTP_ERROR;
			outFile = null;

		} catch (ClientProtocolException e) {
			Log.e(POST, "Error", e);
			status = HTTP_ERROR;
			outFile = null;

		} catch (IOException e) {
			Log.e(POST, "Error", e);
			status = HTTP_ERROR;
			outFile = null;

		} catch (Exception e) {
			Log.e(POST, "Error", e);
			status = HTTP_ERROR;
			outFile = null;

		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		if (status == 0)
			status = HttpStatus.SC_OK;
		sendResponse(status, StatusLine, response);
	}

	protected DefaultHttpClient createClient() {
		return new DefaultHttpClient();
	}

	/**
	 * Adds a Redirect header carrying the URL finally requested after the server's headers when a
	 * redirect was followed. With no HttpResponse the headers are null and no Redirect header is
	 * added.
	 */
	public void sendResponse(final int Status, final String StatusMessage, final String PayLoads) {
		Header[] headers;
		if (this.response != null) {
			headers = this.response.getAllHeaders();
		} else {
			headers = null;
		}

		if (isRedirect && headers != null) {
			Header[] temp = new Header[headers.length + 1];
			for (int i = 0; i < headers.length; i++) {
				temp[i] = headers[i];
			}
			temp[temp.length - 1] = new HttpPost.CustomHeader(HEADER_REDIRECT, URL);
			headers = temp;

		}

		if (processSendResponse(Status, StatusMessage, PayLoads, headers))
			return;
	}

	/**
	 * Posts one outcome to the UI thread. A 200 with no payload becomes HTTP_RESPONSE_NULL. Any
	 * other status without a payload passes through, such as -16 for a refused connection. A
	 * payload with a non-200 status gives that status and null data. A 200 payload is parsed by
	 * getObject, or reported as RESPONSE_ERROR if parsing throws.
	 */
	private boolean processSendResponse(final int Status, final String StatusMessage, final String PayLoads, final Header[] headers) {
		if (Status == 200 && PayLoads == null) {
			 WebService.runOnUIThread(new Runnable() {
				 public void run(){
				listener.onRequestCompleted(RequestCode, HttpFileGet.HTTP_RESPONSE_NULL , StatusMessage, null, headers);
			}});
		} else if (PayLoads == null) {
			 WebService.runOnUIThread(new Runnable() {
				 
				 public void run(){
				listener.onRequestCompleted(RequestCode, Status, StatusMessage, null, headers);
			}});
		} else {
			Log.v("HttpResponse", URL);
			Log.v("HttpResponse", this.response.getStatusLine().getReasonPhrase());
			Log.v("HttpResponse", "--Headers--");
			if (headers != null) {
				for (Header h : headers) {
					Log.v("HttpResponse", h.getName() + "=" + h.getValue());
				}
			}
			Log.v("HttpResponse", PayLoads);
			if (this.response.getStatusLine().getStatusCode() != 200) {
				 WebService.runOnUIThread(new Runnable() {
					 public void run(){
					listener.onRequestCompleted(RequestCode, HttpFileGet.this.response.getStatusLine().getStatusCode(), StatusMessage, null, headers);
				}});
			} else {
				Object o;
				try {
					o = getObject(PayLoads);
				} catch (Exception e) {
					Log.e("Parser", "Error", e);
					 WebService.runOnUIThread(new Runnable() {
						 public void run(){
						listener.onRequestCompleted(RequestCode, HttpFileGet.RESPONSE_ERROR, StatusMessage, null, headers);
					}});
					return true;
				}
				// Copied to a final local so the anonymous Runnable can capture it.
				final Object parsedObject = o;
				 WebService.runOnUIThread(new Runnable() {
					 public void run(){
					listener.onRequestCompleted(RequestCode, Status, StatusMessage, parsedObject, headers);
				}});
				return false;
			}
		}
		return true;
	}
}

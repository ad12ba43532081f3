package crystal.webservice.service;

import android.content.Context;

import crystal.log.impl.sqlite.SqliteLogger;

/**
 * The log of the web traffic: every request, reply and failure of HttpPost, and the sync starts.
 * It is kept apart from the general log, in a database named "WebLog".
 */
public class WebLog extends SqliteLogger {
	private static final String NAME = "WebLog";

	private static WebLog log;

	private Context context;

	private WebLog(Context context) {
		super(context, NAME);
		this.context = context;
	}

	/**
	 * One log per application context, shared by all callers.
	 */
	public static synchronized WebLog getLog(Context context) {
		Context applicationContext = context.getApplicationContext();
		if (log == null || log.context != applicationContext)
			log = new WebLog(applicationContext);
		return log;
	}
}

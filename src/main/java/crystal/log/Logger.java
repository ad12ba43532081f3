package crystal.log;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Application wide log. Every entry written here goes to each added listener.
 */
public class Logger {
	private static final List<ILogListener> listeners = new ArrayList<ILogListener>();

	/**
	 * @throws ListenerAlreadyAddedException
	 *             when a listener of the same name is already added
	 */
	public static void addListener(ILogListener listener) throws ListenerAlreadyAddedException {
		synchronized (listeners) {
			for (ILogListener l : listeners) {
				if (l.getName().equals(listener.getName()))
					throw new ListenerAlreadyAddedException(listener.getName());
			}
			listeners.add(listener);
		}
	}

	public static void write(String tag, String message, LogEntry.LogLevel level) {
		LogEntry entry = new LogEntry(new Date(), tag, message, level);
		synchronized (listeners) {
			for (ILogListener l : listeners) {
				l.write(entry);
			}
		}
	}

	/**
	 * The stack trace of e follows the message in the same entry.
	 */
	public static void write(String tag, String message, LogEntry.LogLevel level, Throwable e) {
		write(tag, message + "\n" + getStackTrace(e), level);
	}

	/**
	 * Logs every exception no thread catches, then hands it on to the handler that was set before
	 * (on Android the one that ends the process).
	 */
	public static void setUncatchExceptions(Context context) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				write("UncaughtException", "Thread: " + thread.getName(), LogEntry.LogLevel.ERROR, ex);
				if (previous != null)
					previous.uncaughtException(thread, ex);
				else
					ex.printStackTrace();
			}
		});
	}

	private static String getStackTrace(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}

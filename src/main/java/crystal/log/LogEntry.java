package crystal.log;

import java.util.Date;

/**
 * One line of the log: when, who (tag), what and how important.
 */
public class LogEntry {
	public enum LogLevel {
		VERBOSE, DEBUG, INFO, ERROR
	}

	private Date date;
	private String tag;
	private String message;
	private LogLevel level;

	public LogEntry(Date date, String tag, String message, LogLevel level) {
		this.date = date;
		this.tag = tag;
		this.message = message;
		this.level = level;
	}

	public Date getDate() {
		return date;
	}

	public String getTag() {
		return tag;
	}

	public String getMessage() {
		return message;
	}

	public LogLevel getLevel() {
		return level;
	}
}

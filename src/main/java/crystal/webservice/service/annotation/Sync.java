package crystal.webservice.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean as synchronized by a SyncHelper. syncID names its sync state in the preferences
 * ("<syncID>_LastSync", "<syncID>_SyncDate", ...), syncEvery is the time in milliseconds a
 * completed sync stays fresh, and isSecure sends the sync request with the session header.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Sync {
	String syncID();

	long syncEvery();

	boolean isSecure();
}

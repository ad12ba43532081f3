package crystal.util.sqlite.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a bean class to a table of a data set. version is the data set version in which the
 * table was added; upgrading from an older version creates it. With autoIncrementID the table
 * assigns _id itself on insert.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String name();

	Class<?> dataSet();

	int version();

	boolean autoIncrementID();
}

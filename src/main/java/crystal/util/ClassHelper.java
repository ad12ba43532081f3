package crystal.util;

import java.lang.reflect.Constructor;

/**
 * Reflection helpers.
 */
public class ClassHelper {

	/**
	 * A new instance made by the class's no-argument constructor, public or not.
	 */
	public static <T> T getObject(Class<T> kclass) throws ReflectiveOperationException {
		Constructor<T> constructor = kclass.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	public static Class<?> getClass(String name) throws ClassNotFoundException {
		return Class.forName(name);
	}
}

/*
 * Turns a JSON response string into objects by walking a Gson JsonReader token by token. At the
 * top level, an object is unwrapped from an ASP.NET "d" property. Each object's class is chosen
 * from its "__type" or "$type" property, and its members are written by reflection into fields
 * found through their SerializedName values. getElement, getObject, getArray and setPrimitiveValue
 * call one another recursively and share the single reader in jsonParser, so each must consume
 * exactly the value it was handed. Per-class field maps, per-field date annotations and date
 * formatters are cached.
 */
package crystal.webservice;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import crystal.util.ClassHelper;
import crystal.webservice.annotation.DateFormat;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class JsonParser {
	public static final String TYPE_ASPNET = "__type";
	public static final String TYPE_MVC4 = "$type";

	/**
	 * Reader shared by every method; getObject(String) replaces it, so one instance parses one
	 * response at a time.
	 */
	public JsonReader jsonParser;

	public Object getObject(String Response) throws IOException {

		jsonParser = new JsonReader(new StringReader(Response));

		// Only a top-level object is searched for the "d" wrapper; arrays and primitives go
		// straight to getElement.
		if (jsonParser.peek() == JsonToken.BEGIN_OBJECT) {
			return getObject(true);
		} else {
			return getElement();
		}
	}

	/**
	 * Reads the next value of any kind. The result is null, a String, Boolean, Integer or Double
	 * from getPrimitiveValue, a WebServiceArray, or whatever getObject returns for anything else.
	 */
	protected Object getElement() throws IOException {
		Object element;

		if (jsonParser.peek() == JsonToken.NULL) {
			element = null;
			jsonParser.nextNull();
		} else if (jsonParser.peek() == JsonToken.NUMBER
				|| jsonParser.peek() == JsonToken.STRING
				|| jsonParser.peek() == JsonToken.BOOLEAN) {
			element = getPrimitiveValue();
		} else if (jsonParser.peek() == JsonToken.BEGIN_ARRAY) {
			element = getArray();
		} else {
			element = getObject();
		}

		return element;
	}

	/**
	 * Returns the cached field map for a class, building it with ClassType on first use; the cache
	 * is keyed by class name and lives as long as this parser.
	 */
	protected ClassType getClassType(Class<?> kclass) {
		ClassType ctype;

		if (NameAnnotations.containsKey(kclass.getName())) {
			ctype = NameAnnotations.get(kclass.getName());
		} else {
			ctype = new ClassType(kclass);
			NameAnnotations.put(kclass.getName(), ctype);
		}

		return ctype;
	}

	protected Object getObject() throws IOException {
		return getObject(false);
	}

	/**
	 * Reads one JSON object. When findD is set and a "d" key appears, it returns that key's value.
	 * Otherwise it returns the instance built from the type property, or null when no type
	 * property appears, since dummy is only assigned there.
	 */
	protected Object getObject(boolean findD) throws IOException {
		jsonParser.beginObject();

		String key;
		boolean isDictionary = false;
		Class<?> jsonClass = null;
		ClassType ctype = null;

		Object dummy = null;
		Field field;
		String type;

		while (jsonParser.hasNext()) {
			key = jsonParser.nextName();

			// ASP.NET wraps the result in a "d" property
			if (findD && key.equals("d")) {
				// Returns at once without reading the object's remaining members or its end token.
				dummy = getElement();
				return dummy;
			}

			// Until the type is known there is no target to fill, so this block either resolves
			// the type or skips the value.
			if (jsonClass == null) {
				if (key.equals(TYPE_ASPNET) || key.equals(TYPE_MVC4)) {
					type = jsonParser.nextString();
					// Matched case-insensitively; any other name is resolved to a class through
					// the bean map.
					if (type.equalsIgnoreCase("Dictionary`2")) {
						jsonClass = HashMap.class;
						isDictionary = true;
						dummy = new HashMap<String, String>();
					} else {
						jsonClass = WebService.getBeanMap().GetClass(type);
						ctype = getClassType(jsonClass);
					}

					try {
						// dummy is overwritten with what ClassHelper returns for jsonClass, in the
						// dictionary case as well; a failure here aborts the parse as a
						// RuntimeException.
						dummy = ClassHelper.getObject(jsonClass);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}

					continue;
				}

				// values before the type property cannot be mapped yet
				jsonParser.skipValue();
				continue;
			}

			if (isDictionary) {

				// Each non-null value is read with nextString, so a number such as 12 is stored as
				// the string "12".
				Map<String, String> dic = (Map<String, String>) dummy;

				if (jsonParser.peek() == JsonToken.NULL) {
					jsonParser.nextNull();
					dic.put(key, null);
				} else {
					dic.put(key, jsonParser.nextString());
				}
			} else {
				// Looked up by the JSON name given in SerializedName; members with no mapped field
				// are skipped so the reader stays aligned.
				field = ctype.fields.get(key);

				if (field == null) {
					jsonParser.skipValue();
				} else {
					// Null is handled here, so from this path setPrimitiveValue only receives a
					// number, string or boolean token.
					if (jsonParser.peek() == JsonToken.NULL) {
						jsonParser.nextNull();
						setField(field, dummy, null);
					} else if (jsonParser.peek() == JsonToken.NUMBER
							|| jsonParser.peek() == JsonToken.STRING
							|| jsonParser.peek() == JsonToken.BOOLEAN) {
						setPrimitiveValue(field, dummy);
					} else if (jsonParser.peek() == JsonToken.BEGIN_ARRAY) {
						setField(field, dummy, getArray());
					} else {
						// Nested objects are read without the "d" lookup and need their own type
						// property to be built.
						setField(field, dummy, getObject());
					}
				}
			}
		}

		jsonParser.endObject();
		return dummy;
	}

	/**
	 * Shared by every parser instance and keyed by pattern.
	 */
	private static HashMap<String, SimpleDateFormat> FORMATTERS = new HashMap<String, SimpleDateFormat>();
	/**
	 * Keyed by declaring class name plus field name; a missing annotation is stored as null so the
	 * lookup is not repeated.
	 */
	private HashMap<String, DateFormat> DateAnnotations = new HashMap<String, DateFormat>();
	private HashMap<String, ClassType> NameAnnotations = new HashMap<String, ClassType>();

	/**
	 * Converts the current primitive token to the field's type and sets it, returning true only
	 * when the field was written. Conversion and set errors are logged, not thrown. A value that
	 * no branch read is then skipped. A value already read, such as a date string that failed to
	 * parse, is not skipped again, because the reader now sits on the next name or the object's
	 * end.
	 */
	protected boolean setPrimitiveValue(Field field, Object object)
			throws IOException {
		String value;
		String key;
		DateFormat dateFormat;

		try {
			if (field.getType().getName().equals(Date.class.getName())) {

				key = field.getDeclaringClass().getName() + "."
						+ field.getName();
				if (DateAnnotations.containsKey(key)) {
					dateFormat = DateAnnotations.get(key);
				} else {
					dateFormat = field.getAnnotation(DateFormat.class);
					DateAnnotations.put(key, dateFormat);
				}

				try {
					value = jsonParser.nextString();

					// Without a DateFormat annotation the dd/MM/yyyy pattern is used, so a value
					// in any other layout fails to parse and leaves the field unchanged.
					if (dateFormat == null) {
						return setField(field, object,
								getFormatter("dd/MM/yyyy").parse(value));
					} else {
						return setField(field, object,
								getFormatter(dateFormat.format()).parse(value));
					}
				} catch (Exception e) {
					Log.e("JsonParser", "Date format wrong", e);
				}

			} else if (field.getType().getName().equals(UUID.class.getName())) {
				if (jsonParser.peek() == JsonToken.NULL) {
					jsonParser.nextNull();
					return setField(field, object, null);
				} else {
					value = jsonParser.nextString();
					// A malformed UUID string throws IllegalArgumentException, which the outer
					// catch logs.
					return setField(field, object, UUID.fromString(value));
				}
			} else if (field.getType().getName()
					.equals(String.class.getName())) {
				// A number token is returned as its text, so 42 becomes "42"; a boolean token
				// throws, is logged, and is then skipped.
				return setField(field, object, jsonParser.nextString());
			} else if (field.getType().getName()
					.equals(Boolean.class.getName())
					|| field.getType().getName()
							.equals(boolean.class.getName())) {
				if (jsonParser.peek() == JsonToken.BOOLEAN) {
					return setField(field, object, jsonParser.nextBoolean());
				} else if (jsonParser.peek() == JsonToken.NULL) {
					// null is skipped below and leaves the field unchanged
				} else {
					// Any other token is read as text; Boolean.valueOf gives true only for "true"
					// in any case, so "1" or 1 yields false.
					value = jsonParser.nextString();

					return setField(field, object, Boolean.valueOf(value));
				}
			} else if (jsonParser.peek() == JsonToken.NUMBER) {
				if (field.getType().getName().equals(Integer.class.getName())
						|| field.getType().getName().equals(int.class.getName())) {
					return setField(field, object, jsonParser.nextInt());
				} else if (field.getType().getName()
						.equals(Float.class.getName())
						|| field.getType().getName()
								.equals(float.class.getName())) {

					// Read as a double and narrowed, so precision beyond float is lost.
					return setField(field, object,
							(float) jsonParser.nextDouble());
				} else if (field.getType().getName()
						.equals(Double.class.getName())
						|| field.getType().getName()
								.equals(double.class.getName())) {
					return setField(field, object, jsonParser.nextDouble());
				} else if (field.getType().getName().equals(Long.class.getName())
						|| field.getType().getName().equals(long.class.getName())) {
					return setField(field, object, jsonParser.nextLong());
				} else if (field.getType().getName()
						.equals(Short.class.getName())
						|| field.getType().getName()
								.equals(short.class.getName())) {
					// Narrowing casts wrap silently: (short) 300 is 300, but (byte) 300 below is
					// 44.
					return setField(field, object, (short) jsonParser.nextInt());
				} else if (field.getType().getName().equals(Byte.class.getName())
						|| field.getType().getName().equals(byte.class.getName())) {
					return setField(field, object, (byte) jsonParser.nextInt());
				}
			}
		} catch (Exception e) {
			// log and skip the value
			Log.e("JsonParser", "Value could not be set", e);
		}

		// Reached when no branch set the field. The value is skipped unless a branch already read it.
		if (jsonParser.peek() != JsonToken.NAME
				&& jsonParser.peek() != JsonToken.END_OBJECT)
			jsonParser.skipValue();

		return false;

	}

	@SuppressLint("SimpleDateFormat")
	protected SimpleDateFormat getFormatter(String format) {
		SimpleDateFormat formatter;

		if (FORMATTERS.containsKey(format)) {
			formatter = FORMATTERS.get(format);
		} else {
			formatter = new SimpleDateFormat(format, Locale.US);
			FORMATTERS.put(format, formatter);
		}
		return formatter;
	}

	/**
	 * Returns a String, Boolean, Integer or Double. A number equal to its int cast becomes an
	 * Integer, so 3.0 gives 3 while 2.5 stays 2.5. 5000000000 stays a Double because the cast
	 * saturates at 2147483647. Errors are swallowed and yield null.
	 */
	protected Object getPrimitiveValue() {
		Object element = null;
		double doubleValue;
		try {
			if (jsonParser.peek() == JsonToken.STRING) {
				element = jsonParser.nextString();
			} else if (jsonParser.peek() == JsonToken.BOOLEAN) {
				element = jsonParser.nextBoolean();
			} else if (jsonParser.peek() == JsonToken.NUMBER) {
				doubleValue = jsonParser.nextDouble();

				if (doubleValue == (int) doubleValue) {
					element = (int) doubleValue;
				} else {
					element = doubleValue;
				}
			}
		} catch (Exception e) {
		}

		return element;
	}

	/**
	 * Reflection failures become RuntimeException; inside setPrimitiveValue they are caught and
	 * logged, elsewhere they stop the parse.
	 */
	protected boolean setField(Field field, Object object, Object fieldValue) {
		try {
			field.set(object, fieldValue);
			return true;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Elements may be of mixed kinds, each read by getElement; objects inside need their own type
	 * property.
	 */
	protected Object getArray() throws IOException {
		WebServiceArray array = new WebServiceArray();

		jsonParser.beginArray();

		while (jsonParser.hasNext()) {
			array.add(getElement());
		}

		jsonParser.endArray();

		return array;
	}

	/**
	 * Maps each SerializedName value to its Field, collected from the class and all its
	 * superclasses.
	 */
	public static class ClassType {
		private Class<?> kclass;
		private HashMap<String, Field> fields;

		public ClassType(Class<?> kclass) {
			this.kclass = kclass;
			this.fields = new HashMap<String, Field>();

			loadClass(this.kclass);
		}

		/**
		 * Walks from kclass up to Object. The subclass is visited first and existing names are
		 * never replaced, so a subclass field hides a superclass field with the same serialized
		 * name. Fields without SerializedName, or whose setAccessible fails, are left out.
		 */
		public void loadClass(Class<?> kclass) {
			SerializedName serialize;
			String value;

			for (Field field : kclass.getDeclaredFields()) {
				try {
					field.setAccessible(true);

					if (field.isAnnotationPresent(SerializedName.class)) {
						serialize = field.getAnnotation(SerializedName.class);
						value = serialize.value();
						if (!this.fields.containsKey(value))
							this.fields.put(value, field);
					}

				} catch (Exception e) {

				}
			}

			if (!kclass.equals(Object.class))
				loadClass(kclass.getSuperclass());
		}
	}
}

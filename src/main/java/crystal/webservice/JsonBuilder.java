/*
 * Turns objects into Gson JSON trees by reflection. getJson maps null, lists, strings, integers
 * and doubles directly and hands anything else to getAllFields. getAllFields writes each public or
 * @SerializedName field of the class, then of its superclasses, into one JsonObject, using getJson
 * for nested values. toJson renders the finished tree as a string.
 */
package crystal.webservice;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

import crystal.webservice.annotation.DateFormat;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Json serializer
 */
public class JsonBuilder {

	public JsonBuilder() {
		super();
	}

	public String toJson(Object obj) {
		return getJson(obj).toString();
	}

	/**
	 * A null input returns null, so toJson(null) fails on toString. Other top-level boxed values,
	 * such as Long, are not matched here and go through field reflection.
	 */
	public JsonElement getJson(Object obj) {

		if (obj == null)
			return null;
		else if (obj instanceof List<?>)
			return getJsonArray((List<?>) obj);
		else if (obj instanceof String)
			return new JsonPrimitive(obj.toString());
		else if (obj instanceof Integer)
			return new JsonPrimitive((Integer) obj);
		else if (obj instanceof Double)
			return new JsonPrimitive((Double) obj);
		return getJsonObject(obj);
	}

	private JsonObject getJsonObject(Object obj) {
		JsonObject parentObject = new JsonObject();
		Class<?> classHierarchy = obj.getClass();
		getAllFields(obj, parentObject, classHierarchy);
		return parentObject;
	}

	public void getAllFields(Object obj, JsonObject parentObject, Class<?> classHierarchy) {
		Field[] allFields = classHierarchy.getDeclaredFields();
		for (Field field : allFields) {
			try {
				field.setAccessible(true);
				SerializedName jsonFiled = field.getAnnotation(SerializedName.class);
				String fieldName = field.getName();
				if ((jsonFiled != null || Modifier.isPublic(field.getModifiers()))) {
					if (jsonFiled != null)
						fieldName = jsonFiled.value();
					// A Date field is written only when @DateFormat is present, as text in that
					// annotation's pattern with Locale.US; unannotated or null dates are left out.
					if (field.getType().getName().equals(Date.class.getName())) {
						if (field.isAnnotationPresent(DateFormat.class)) {
							try {
								crystal.webservice.annotation.DateFormat dateformat = field.getAnnotation(crystal.webservice.annotation.DateFormat.class);
								Date d = (Date) field.get(obj);
								if (d != null) {
									SimpleDateFormat dt = new SimpleDateFormat(dateformat == null ? "dd/MM/yyyy" : dateformat.format(), Locale.US);
									parentObject.addProperty(fieldName, dt.format(d));
								}
							} catch (Exception e) {
								// ignore fields that cannot be read
							}
						}

						continue;

					} else if (field.getType().getName().equals(UUID.class.getName())) {
						try {
							UUID guid = (UUID) field.get(obj);
							if (guid != null)
								parentObject.addProperty(fieldName, guid.toString());
						} catch (Exception e) {
							// ignore fields that cannot be read
						}
						continue;

					} else if (field.getType().getName().equals(String.class.getName())) {
						
							// A null String is passed to addProperty as is, while the types below
							// skip null values; primitive fields are never null and so are always
							// written.
							parentObject.addProperty(fieldName, (String) field.get(obj));
						continue;

					} else if (field.getType().getName().equals(Boolean.class.getName()) || field.getType().getName().equals(boolean.class.getName())) {
						if (field.get(obj) != null)
							parentObject.addProperty(fieldName, (Boolean) field.get(obj));
						continue;
					} else if (field.getType().getName().equals(Integer.class.getName()) || field.getType().getName().equals(int.class.getName())) {
						if (field.get(obj) != null)
							parentObject.addProperty(fieldName, (Integer) field.get(obj));
						continue;
					} else if (field.getType().getName().equals(Float.class.getName()) || field.getType().getName().equals(float.class.getName())) {
						if (field.get(obj) != null)
							parentObject.addProperty(fieldName, (Float) field.get(obj));
						continue;
					} else if (field.getType().getName().equals(Double.class.getName()) || field.getType().getName().equals(double.class.getName())) {
						if (field.get(obj) != null)
							parentObject.addProperty(fieldName, (Double) field.get(obj));
						continue;
					} else if (field.getType().getName().equals(Long.class.getName()) || field.getType().getName().equals(long.class.getName())) {
						if (field.get(obj) != null)
							parentObject.addProperty(fieldName, (Long) field.get(obj));
						continue;
					} else if (field.getType().getName().equals(Short.class.getName()) || field.getType().getName().equals(short.class.getName())) {
						if (field.get(obj) != null)
							parentObject.addProperty(fieldName, (Short) field.get(obj));
						continue;
					} else if (field.getType().getName().equals(Byte.class.getName()) || field.getType().getName().equals(byte.class.getName())) {
						if (field.get(obj) != null)
							parentObject.addProperty(fieldName, (Byte) field.get(obj));
						continue;
					} else {
						if (field.get(obj) != null)
							parentObject.add(fieldName, getJson(field.get(obj)));
						continue;
					}
				}

			} catch (Exception e) {
				// A failure reading a field is logged and that field is left out; the rest of the
				// object is still built.
				Log.e("sdf", "sdfsd", e);
			}
		}
		// Recurses into the superclass so inherited fields join the same object. Subclass fields
		// come first, so a superclass field with the same JSON name replaces the value written
		// earlier.
		if (classHierarchy.getSuperclass() != null && !classHierarchy.getSuperclass().getName().equals(Object.class)) {
			getAllFields(obj, parentObject, classHierarchy.getSuperclass());
		}
	}

	/**
	 * Converts each element through getJson in list order, so nested lists and objects become
	 * nested arrays and objects.
	 */
	private JsonElement getJsonArray(List<?> obj) {
		JsonArray jsonArray = new JsonArray();
		for (Object o : obj) {
			jsonArray.add(getJson(o));
		}
		return jsonArray;
	}
}

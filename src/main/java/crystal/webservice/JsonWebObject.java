package crystal.webservice;

import org.json.JSONObject;

/**
 * A request built key by key. It is sent as the JSON text of the object.
 */
public class JsonWebObject extends JSONObject {
}

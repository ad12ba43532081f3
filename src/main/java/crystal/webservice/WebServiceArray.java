package crystal.webservice;

import java.util.ArrayList;

/**
 * A JSON array read by JsonParser. Its elements are parsed untyped, so callers cast it to the
 * list they expect.
 */
public class WebServiceArray extends ArrayList<Object> {
	private static final long serialVersionUID = 1L;
}

package crystal.webservice;

/**
 * A request without fields, sent as {}.
 */
public class EmptyJson {
}

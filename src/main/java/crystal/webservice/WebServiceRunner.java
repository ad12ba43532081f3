package crystal.webservice;

/**
 * A request that runs on its own (on the web service pool or inline) and parses the reply with
 * the JsonParser it extends.
 */
public abstract class WebServiceRunner extends JsonParser implements Runnable {

	@Override
	public abstract void run();
}

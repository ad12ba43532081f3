package crystal.webservice;

/**
 * Typed result of a service call: the data on success, or a message to show on failure.
 */
public interface IRequestListener<T> {
	public void onRequestCompleted(T data);

	public void onRequestFailed(String message);
}

package crystal.log;

/**
 * Thrown by Logger.addListener when a listener of the same name is already added.
 */
public class ListenerAlreadyAddedException extends Exception {
	private static final long serialVersionUID = 1L;

	public ListenerAlreadyAddedException(String name) {
		super("Listener already added: " + name);
	}
}

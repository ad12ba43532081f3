package crystal.log;

/**
 * Receives every entry written through Logger. The name identifies the listener, so only one
 * listener of a name can be added.
 */
public interface ILogListener {
	public String getName();

	public void write(LogEntry entry);
}

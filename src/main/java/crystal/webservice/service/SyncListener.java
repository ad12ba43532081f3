package crystal.webservice.service;

/**
 * Told the outcome of a sync run.
 */
public interface SyncListener {
	public void onSyncCompleted();

	public void onSyncFailed(int statusCode, String message);
}

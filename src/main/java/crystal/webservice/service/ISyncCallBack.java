package crystal.webservice.service;

import java.util.List;

/**
 * The runner of a queue of SyncTasks. A task calls nextSync when it is done, stopSync when it
 * failed, and addAllTask to queue more tasks behind the ones already queued.
 */
public interface ISyncCallBack {
	public void nextSync();

	public void stopSync();

	public void addAllTask(List<SyncTask> tasks);
}

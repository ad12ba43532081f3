package crystal.webservice;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * One worker thread shared by the process. Tasks submitted to it run one after the other in the
 * order given. Web calls made on it are sent inline and answered on it, so a task runs to its end
 * before the next one starts.
 */
public class SynchronizationThread extends Thread {

	private static SynchronizationThread thread;

	private LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

	private SynchronizationThread() {
		super("SynchronizationThread");
		setDaemon(true);
	}

	public static synchronized SynchronizationThread connect() {
		if (thread == null) {
			thread = new SynchronizationThread();
			thread.start();
		}
		return thread;
	}

	public void submit(Runnable runnable) {
		queue.add(runnable);
	}

	@Override
	public void run() {
		Runnable runnable;
		while (true) {
			try {
				runnable = queue.take();
			} catch (InterruptedException e) {
				continue;
			}
			try {
				runnable.run();
			} catch (Exception e) {
				Log.e("SynchronizationThread", "Task failed", e);
			}
		}
	}

	public static boolean isCurrentThread() {
		return Thread.currentThread() instanceof SynchronizationThread;
	}

	public static void runOnUIThread(Runnable runnable) {
		WebService.runOnUIThread(runnable);
	}
}

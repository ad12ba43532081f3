package crystal.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The web client shared by every service: a worker pool that runs the requests, the bean map that
 * turns the server's type names into classes, and the hand-over of results to the UI thread.
 */
public class WebService {

	private static WebService service;
	private static BeanMap beanMap;

	private ExecutorService executor;

	private WebService() {
		executor = Executors.newCachedThreadPool();
	}

	/**
	 * Returns the one web service of the process. The bean map is read from the raw resource the
	 * first time, and again only when another resource is given.
	 */
	public static synchronized WebService connect(Context context, int MapResourceID) {
		if (service == null)
			service = new WebService();
		if (beanMap == null || beanMap.resourceID != MapResourceID)
			beanMap = new BeanMap(context, MapResourceID);
		return service;
	}

	public void submit(Runnable runnable) {
		executor.submit(runnable);
	}

	/**
	 * Runs the action at once when called on the UI thread, otherwise posts it to the UI thread.
	 */
	public static void runOnUIThread(Runnable runnable) {
		Looper mainLooper = Looper.getMainLooper();
		if (mainLooper.getThread() == Thread.currentThread())
			runnable.run();
		else
			new Handler(mainLooper).post(runnable);
	}

	/**
	 * A JSONObject is sent as its own text. Any other object is serialized by JsonBuilder.
	 */
	public static String serializeWebServiceObject(Context context, Object object) {
		if (object instanceof JSONObject)
			return object.toString();
		return new JsonBuilder().toJson(object);
	}

	public static BeanMap getBeanMap() {
		return beanMap;
	}

	/**
	 * Type names of the server mapped to bean classes, read from a raw resource holding one
	 * TypeName=fully.qualified.ClassName per line. A class is loaded when its name is first asked
	 * for.
	 */
	public static class BeanMap {
		private int resourceID;
		private HashMap<String, String> names = new HashMap<String, String>();
		private HashMap<String, Class<?>> classes = new HashMap<String, Class<?>>();

		public BeanMap(Context context, int MapResourceID) {
			this.resourceID = MapResourceID;
			InputStream stream = context.getResources().openRawResource(MapResourceID);
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
				String line;
				int index;
				while ((line = reader.readLine()) != null) {
					index = line.indexOf('=');
					if (index > 0)
						names.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}

		public synchronized Class<?> GetClass(String TypeName) {
			Class<?> kclass = classes.get(TypeName);
			if (kclass == null) {
				String className = names.get(TypeName);
				if (className == null)
					throw new RuntimeException("Type " + TypeName + " is not in the bean map");
				try {
					kclass = Class.forName(className);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
				classes.put(TypeName, kclass);
			}
			return kclass;
		}
	}
}

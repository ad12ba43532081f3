package crystal.webservice.beans;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import crystal.webservice.RequestCompletedListener;
import crystal.webservice.service.AbstractWebService;
import crystal.webservice.service.ISyncCallBack;
import crystal.webservice.service.SyncTask;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web call queued to be sent by the next sync run. Posts are kept in their own preferences file,
 * one entry per object id, so a second submit for the same object replaces the one still waiting.
 * Each post becomes a SyncTask of Post.getSyncTasks, oldest first. The task sends it through the
 * service class's typed method of that name when the service has one taking (String json,
 * RequestCompletedListener), which handles the reply itself, and otherwise through callMethod with
 * the JSON object, secured. A 200 reply removes the post; any other reply leaves it for the next run
 * and the run goes on.
 */
public class Post {
	private static final String TAG = "Post";
	private static final String PREFERENCES = "crystal.webservice.Post";

	private String serviceClass;
	private String method;
	private String objectId;
	private String data;
	private long submitTime;

	private Post(String serviceClass, String method, String objectId, String data, long submitTime) {
		this.serviceClass = serviceClass;
		this.method = method;
		this.objectId = objectId;
		this.data = data;
		this.submitTime = submitTime;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private String toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Service", serviceClass);
		json.put("Method", method);
		json.put("ObjectId", objectId);
		json.put("Data", data);
		json.put("SubmitTime", submitTime);
		return json.toString();
	}

	private static Post fromJson(String value) throws JSONException {
		JSONObject json = new JSONObject(value);
		return new Post(json.getString("Service"), json.getString("Method"), json.getString("ObjectId"),
				json.getString("Data"), json.getLong("SubmitTime"));
	}

	/**
	 * Queues data for MethodName of serviceClass under objectId, replacing a post still waiting under
	 * the same id.
	 */
	public static synchronized void submitPost(Context context, Class<? extends AbstractWebService> serviceClass,
			String MethodName, String objectId, JSONObject data) {
		Post post = new Post(serviceClass.getName(), MethodName, objectId, data.toString(), new Date().getTime());
		try {
			getPreferences(context).edit().putString(objectId, post.toJson()).commit();
		} catch (JSONException e) {
			Log.e(TAG, "Unable to queue " + objectId, e);
		}
	}

	/**
	 * The post still waiting under objectId, or null once it has been delivered.
	 */
	public static synchronized Post getPost(Context context, String objectId) {
		String value = getPreferences(context).getString(objectId, null);
		if (value == null)
			return null;
		try {
			return fromJson(value);
		} catch (JSONException e) {
			Log.e(TAG, "Unreadable post " + objectId, e);
			return null;
		}
	}

	private static synchronized void removePost(Context context, Post post) {
		Post stored = getPost(context, post.objectId);
		// A post submitted again while this one was on its way stays queued.
		if (stored != null && stored.submitTime == post.submitTime)
			getPreferences(context).edit().remove(post.objectId).commit();
	}

	/**
	 * One task per waiting post, oldest first.
	 */
	public static List<SyncTask> getSyncTasks(Context context, ISyncCallBack callback) {
		List<Post> posts = new ArrayList<Post>();
		synchronized (Post.class) {
			for (Map.Entry<String, ?> entry : getPreferences(context).getAll().entrySet()) {
				Post post = getPost(context, entry.getKey());
				if (post != null)
					posts.add(post);
			}
		}
		Collections.sort(posts, new Comparator<Post>() {
			@Override
			public int compare(Post lhs, Post rhs) {
				return Long.valueOf(lhs.submitTime).compareTo(rhs.submitTime);
			}
		});
		List<SyncTask> tasks = new ArrayList<SyncTask>();
		for (Post post : posts)
			tasks.add(new PostTask(context, callback, post.objectId));
		return tasks;
	}

	private static class PostTask extends SyncTask {
		private String objectId;

		public PostTask(Context context, ISyncCallBack callback, String objectId) {
			super(context, callback, false);
			this.objectId = objectId;
		}

		/**
		 * Sends the post if it is still waiting; false when it has gone meanwhile.
		 */
		@Override
		public boolean doSync() {
			final Post post = getPost(getContext(), objectId);
			if (post == null)
				return false;

			RequestCompletedListener listener = new RequestCompletedListener() {
				@Override
				public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data,
						Header[] Headers) {
					if (StatusCode == HttpStatus.SC_OK)
						removePost(getContext(), post);
					else
						Log.e(TAG, post.method + " " + objectId + " not delivered: " + StatusCode);
					callback.nextSync();
				}
			};

			try {
				AbstractWebService service = (AbstractWebService) Class.forName(post.serviceClass)
						.getConstructor(Context.class).newInstance(getContext());
				Method typedMethod = null;
				try {
					typedMethod = service.getClass().getMethod(post.method, String.class, RequestCompletedListener.class);
				} catch (NoSuchMethodException e) {
				}
				if (typedMethod != null)
					typedMethod.invoke(service, post.data, listener);
				else
					service.callMethod(post.method, 0, new JSONObject(post.data), true, listener);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			return true;
		}

		@Override
		public long getSyncAgainIn() {
			return 0;
		}

		@Override
		public String getSyncID() {
			return "Post_" + objectId;
		}
	}
}

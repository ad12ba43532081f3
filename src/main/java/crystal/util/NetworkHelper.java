package crystal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Connection checks made before a web request.
 */
public class NetworkHelper {
	private static final int HOST_TIMEOUT = 5000;

	/**
	 * true when the device has a connected network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * true when a connection to the URL's host and port opens within 5 seconds. It blocks, so call
	 * it off the UI thread.
	 */
	public static boolean isHostAvailable(Context context, String url) {
		Socket socket = new Socket();
		try {
			URL u = new URL(url);
			int port = u.getPort() != -1 ? u.getPort() : u.getDefaultPort();
			socket.connect(new InetSocketAddress(u.getHost(), port), HOST_TIMEOUT);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}

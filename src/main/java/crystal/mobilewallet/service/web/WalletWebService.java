/*
 * Base for the wallet services. It reads and writes the server base URL as a stored preference
 * through SyncService, and it builds the service from that URL with R.raw.bean_map and a new
 * WalletLoginService. When a request is redirected, updateBaseUrl stores a new base taken from the
 * redirected URL.
 */
package crystal.mobilewallet.service.web;

import android.content.Context;

import crystal.mobilewallet.R;
import crystal.mobilewallet.service.WalletLoginService;
import crystal.webservice.service.AbstractWebService;
import crystal.webservice.service.SyncService;

public abstract class WalletWebService extends AbstractWebService {


	public static final String BASE_URL = "BaseURL";
	public static final String URL_SUFFIX = "WalletMobile";

	public static String getBaseURL(Context context) {
		return SyncService.getPreference(context, BASE_URL);
	}
	
	public static void setBaseURL(Context context, String baseURL) {
		SyncService.setPreference(context, BASE_URL, baseURL);
	}

	public WalletWebService(Context context, String BaseURL) {
		super(context, BaseURL, R.raw.bean_map, new WalletLoginService(context));
	}


	public WalletWebService(Context context) {
		// Uses the base URL stored in preferences at the time the object is built.
		this(context, getBaseURL(context));
	}

	// Derives the new base URL from a redirected request URL by stripping the request's relative path.
	@Override
	protected void updateBaseUrl(String requestUrl, String newRequestUrl, String prefoundBaseUrl) {
		Context context = getContext();
		if (context != null) {
			String baseUrl = SyncService.getPreference(context, BASE_URL);
			if (baseUrl != null) {
				// requestUrl must start with the stored base, and the rest is its relative path.
				// With base "B/" and request "B/Leave/ApplyLeave", the path is "Leave/ApplyLeave",
				// searched for in lowercase as "leave/applyleave". A requestUrl shorter than the
				// base throws here.
				String suffix = requestUrl.substring(baseUrl.length());
				String urlSuffix = null;
				// newRequestUrl is not lowercased, so the match only succeeds where the redirected
				// path is already lowercase.
				int urlSuffixIndex = newRequestUrl.lastIndexOf(suffix.toLowerCase());
				if (urlSuffixIndex >= 0) {
					// Everything before the last match becomes the new base, lowercased; when
					// there is no match, nothing is stored.
					urlSuffix = newRequestUrl.substring(0, urlSuffixIndex);
					urlSuffix = urlSuffix.toLowerCase();
				}	
				if (urlSuffix != null) {
					SyncService.setPreference(context, BASE_URL, urlSuffix);
				}
				
			} else if (prefoundBaseUrl != null) {
				// prefoundBaseUrl is used only when no base has been stored yet.
				SyncService.setPreference(context, BASE_URL, prefoundBaseUrl);
			}
		}
	}
}

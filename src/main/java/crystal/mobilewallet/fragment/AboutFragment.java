/*
 * Fills the About page. After the layout is inflated, the package manager is asked for the app's
 * own package, and the version name and version code are passed together into one format string
 * for the version text.
 */
package crystal.mobilewallet.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import crystal.mobilewallet.R;

/**
 * The dashboard's About page: the application's name and the version installed.
 */
public class AboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_about_layout, container, false);
		try {
			// Flags of 0 ask for no extra package data, since only versionName and versionCode are
			// read.
			PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			((TextView) view.findViewById(R.id.textVersion)).setText(getString(R.string.app_about_version, packageInfo.versionName,
					packageInfo.versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed.
			throw new RuntimeException(e);
		}
		return view;
	}
}

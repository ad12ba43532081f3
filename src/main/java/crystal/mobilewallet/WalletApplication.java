/*
 * Loads the saved login at startup, then replaces the default VERSION_CODE of 1 with the installed
 * package's version code, and aborts startup if its own package cannot be found.
 */
package crystal.mobilewallet;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import crystal.android.actionbar.LogEnabledApplication;
import crystal.mobilewallet.beans.Login;

public class WalletApplication extends LogEnabledApplication {

	public static int VERSION_CODE = 1;

	@Override
	public void onCreate() {
		super.onCreate();

		Login.loadSingleInstance(this);

		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			VERSION_CODE = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException();
		}
	}

}

/*
 * Stores the installed version code in preferences, requiring a new login when none was stored
 * before, and deletes every file under the app's private data directory, recursing into
 * subfolders.
 */
package crystal.mobilewallet;

import android.content.Context;
import android.content.ContextWrapper;

import crystal.mobilewallet.service.WalletLoginService;
import crystal.util.PreferenceHelper;

import java.io.File;

public class UpdateApplication extends ContextWrapper {

	public final static String CURRENT_VERSION = "CurrentVersion";
	
	public UpdateApplication(Context base) {
		super(base);
	}

	public boolean CheckVersion(){		
		// A missing key yields -1, so with version code 3 a first run requires login, and later
		// runs read 3 and skip it.
		int installedVersion = WalletApplication.VERSION_CODE, currentVersion = PreferenceHelper.getPreferenceInt(this, CURRENT_VERSION, -1);
		if(currentVersion < installedVersion && currentVersion == -1)
			new WalletLoginService(this).setRequiredLogin(true);
		PreferenceHelper.setPreference(this, CURRENT_VERSION, installedVersion);		
		return true;
	}

	public static void clearAllData(Context context){
		// The parent of getFilesDir() is the app's data directory, so the wipe reaches beyond the
		// files folder itself.
		File path = context.getFilesDir().getParentFile();
		deleteFilesInDirectory(path);
	}

	public static void deleteFilesInDirectory(File path){
		// delete files in folder
		if(path.exists()){
			File[] files = path.listFiles();
			// Only files are deleted; subfolders are emptied but left in place.
			for(int i = 0 ; i < files.length ; i++){
				// if the entry is a folder, delete the files inside it
				if(files[i].isDirectory())
					deleteFilesInDirectory(files[i]);
				else
					files[i].delete();
			}
		}
	}

}

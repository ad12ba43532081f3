package crystal.mobilewallet.util;

import android.support.v4.app.Fragment;

/**
 * Entry of an action-bar list navigation: its name, its icon and the fragment it shows.
 */
public class ActionSpinnerItem {
	public String name;
	public int icon;
	public Fragment fragment;

	public ActionSpinnerItem(String name, int icon, Fragment fragment) {
		this.name = name;
		this.icon = icon;
		this.fragment = fragment;
	}

	/**
	 * The text the spinner shows.
	 */
	@Override
	public String toString() {
		return name;
	}
}

package crystal.base;

import android.support.v4.app.FragmentTransaction;

/**
 * Base fragment of the library: a support fragment that shows child fragments inside its own
 * layout.
 */
public class Fragment extends android.support.v4.app.Fragment {
	/**
	 * Replaces what the container (a view of this fragment's layout) shows with the given child
	 * fragment, under the given tag. No back-stack entry is added.
	 */
	public void showFragment(int containerViewId, android.support.v4.app.Fragment fragment, String tag) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(containerViewId, fragment, tag);
		transaction.commit();
	}
}

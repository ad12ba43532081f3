/*
 * Callbacks that navigation items use to show a fragment or refresh the list; it also receives
 * list clicks.
 */
package crystal.mobilewallet.nav;

import android.support.v4.app.Fragment;
import android.widget.AdapterView;

public interface INavController extends AdapterView.OnItemClickListener {
    void showFragment(String tag, Fragment fragment);
    void showFragment(NavItem item);
    void notifyDataSetChanged();
}

/*
 * One row of the navigation list: it builds its own view, reacts to a click through the
 * controller, and exposes a code used as its identity.
 */
package crystal.mobilewallet.nav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface INavItem {
    public void onClick(Context context, INavController controller);
    public View getView(Context context, INavController controller, LayoutInflater inflater, int position, View convertView, ViewGroup parent);
    public String getCode();
}

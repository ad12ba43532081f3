/*
 * Navigation entry that launches an activity instead of showing a fragment; the inherited fragment
 * field holds the activity class passed to startActivity.
 */
package crystal.mobilewallet.nav;

import android.content.Context;
import android.content.Intent;

public class NavActivityItem extends NavItem {
    public NavActivityItem(String name, int icon, Class<?> fragment) {
        super(name, icon, fragment);
    }
    public NavActivityItem(String code, String name, int icon, Class<?> fragment) {
        super(code, name, icon, fragment);
    }

    @Override
    public void onClick(Context context, INavController controller) {
        context.startActivity(new Intent(context, fragment));
    }
}

/*
 * Basic navigation entry with a name, an icon resource and a fragment class; a click asks the
 * controller to show it. Its identity is the code, which defaults to the name.
 */
package crystal.mobilewallet.nav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import crystal.mobilewallet.R;
import crystal.util.ViewHolderMap;

public class NavItem implements INavItem {
	public int icon;
	public String name;
    private String code;
	public Class<?> fragment;
	
	public NavItem(String code, String name, int icon, Class<?> fragment) {
        this.code = code;
		this.name = name;
		this.icon = icon;
		this.fragment = fragment;
	}

	public NavItem(String name, int icon, Class<?> fragment) {
        // Uses the name as the code, for example NavItem("Home", icon, cls) has the code "Home".
        this(name, name, icon, fragment);
	}

	public String toString() {
		return name;
	}

    @Override
    public View getView(Context context, INavController controller, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.base_item_view, parent, false);
        }

        ViewHolderMap vhm = ViewHolderMap.getViewHolder(convertView);
        vhm.getTextView(R.id.text_navItem).setText(name);
        vhm.getImageView(R.id.imageLeft).setImageResource(icon);
        return convertView;
    }

    @Override
	public void onClick(Context context, INavController controller) {
		controller.showFragment(this);
	}

    public String getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        // Compares codes with any INavItem or a plain String, so an item equals its own code
        // string, while String.equals(item) stays false.
        if (o instanceof INavItem)
            return ((INavItem)o).getCode().equals(code);
        else if (o instanceof String)
            return code.equals((String)o);
        else
            return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes the code so it agrees with equals for INavItem comparisons and with
        // NavAdapter.getItemId.
        return code.hashCode();
    }
}

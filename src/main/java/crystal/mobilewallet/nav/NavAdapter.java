/*
 * List adapter for the navigation drawer that hands each row's view to its INavItem and sorts rows
 * into three view types, so recycled views are reused only within the same type.
 */
package crystal.mobilewallet.nav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class NavAdapter extends BaseAdapter {
	protected static final int ITEM  = 0;
	protected static final int HEADER= 1;
    protected static final int GROUP = 2;
	
	private Context context;
	private INavController controller;
	private LayoutInflater inflater;
	private List<INavItem> NavList;

	public NavAdapter(Context context, INavController controller, List<INavItem> navList) {
		this.context = context;
        this.controller = controller;
        this.inflater = LayoutInflater.from(context);
		this.NavList = navList;
	}
	
	@Override
	public int getCount() {
		return NavList.size();
	}

	@Override
	public INavItem getItem(int position) {
		return NavList.get(position);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public long getItemId(int position) {
        INavItem navItem = getItem(position);
        // Ids come from the code's hash, matching NavItem.hashCode, so two items with equal codes
        // get the same id.
        return navItem.getCode().hashCode();
	}

    @Override
    public int getItemViewType(int position) {
        INavItem o = getItem(position);
        // NavGroupItem is tested first because it extends NavItem; anything else, such as
        // NavHeader, counts as HEADER.
        return o instanceof NavGroupItem ? GROUP : o instanceof NavItem ? ITEM : HEADER;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only plain items are clickable through the list; groups handle their own row clicks, and
        // headers take none.
        return getItemViewType(position) == ITEM;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(context, controller, inflater, position, convertView, parent);
    }
}

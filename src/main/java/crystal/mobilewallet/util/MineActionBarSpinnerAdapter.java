package crystal.mobilewallet.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import crystal.mobilewallet.R;
import crystal.mobilewallet.nav.NavItem;

import java.util.List;

/**
 * Action-bar list navigation over the NavItems of the user's own history: the bar shows the
 * selected item's name, the drop-down list each item's icon and name.
 */
public class MineActionBarSpinnerAdapter extends ArrayAdapter<NavItem> {
	public MineActionBarSpinnerAdapter(Context context, List<NavItem> items) {
		super(context, R.layout.util_actionbar_spinner_item, items);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setCompoundDrawablesWithIntrinsicBounds(getItem(position).icon, 0, 0, 0);
		view.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getContext().getResources().getDisplayMetrics()));
		return view;
	}
}

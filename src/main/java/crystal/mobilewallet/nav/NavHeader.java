/*
 * Non-clickable section title in the navigation list; it also serves as a CharSequence by
 * delegating to headerName.
 */
package crystal.mobilewallet.nav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import crystal.mobilewallet.R;
import crystal.util.ViewHolderMap;

public class NavHeader implements CharSequence, INavItem {
	public String headerName;

	public NavHeader(String _value) {
		headerName = _value;
	}

	public int length() {
		return headerName.length();
	}
	/**
	 * The title doubles as the code, so two headers with the same title get the same adapter id.
	 */
	public String getCode() {
		return headerName;
	}

	public char charAt(int index) {
		return headerName.charAt(index);
	}

	public CharSequence subSequence(int start, int end) {
		return headerName.subSequence(start, end);
	}

	public String toString() {
		return headerName;
	}

    @Override
    public View getView(Context context, INavController controller, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        // Reuses any recycled view, because the adapter's view type keeps header views apart from
        // item and group views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.base_header_view, parent, false);
        }
        ViewHolderMap vhm = ViewHolderMap.getViewHolder(convertView);
        vhm.getTextView(R.id.text_navHeader).setText(toString());
        return convertView;
    }

    /**
     * Does nothing, since NavAdapter reports header rows as disabled.
     */
    @Override
    public void onClick(Context context, INavController controller) {}
}

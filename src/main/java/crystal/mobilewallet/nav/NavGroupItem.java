/*
 * Navigation entry that expands in place to show a fixed set of child items inside its own row. A
 * click toggles expanded and asks the controller to refresh, which redraws the list so that
 * getView shows or hides the child container. Children are inflated into the row once and click
 * straight through to their own onClick.
 */
package crystal.mobilewallet.nav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import crystal.mobilewallet.R;
import crystal.util.ViewHolderMap;

public class NavGroupItem extends NavItem {
    /**
     * Kept on the item, not on the view, so the state survives view recycling.
     */
    boolean expanded = false;
    NavItem[] childItems;

    public NavGroupItem(String name, int icon, NavItem[] childItems) {
        super(name, icon, null);
        this.childItems = childItems;
    }
    public NavGroupItem(String code, String name, int icon, NavItem[] childItems) {
        super(code, name, icon, null);
        this.childItems = childItems;
    }

    @Override
    public void onClick(Context context, INavController controller) {
        expanded = !expanded;
        controller.notifyDataSetChanged();
    }

    @Override
    public View getView(final Context context, final INavController controller, LayoutInflater inflater, final int position, View convertView, final ViewGroup parent) {
        // The tag ties a view to the group that built its children; a recycled view from another
        // group would show the wrong children, so a fresh one is inflated.
        if (convertView == null || convertView.getTag() != this) {
            convertView = inflater.inflate(R.layout.base_group_item_view, parent, false);

            ViewGroup layoutChild = (ViewGroup)convertView.findViewById(R.id.layoutChild);
            for (NavItem child: childItems) {
                View childView = inflater.inflate(R.layout.base_group_child_view, layoutChild, false);

                // set on click listener
                final NavItem _child = child;
                ViewHolderMap   vhm = ViewHolderMap.getViewHolder(childView);
                vhm.getTextView(R.id.text_navItem).setText(child.name);
                vhm.getImageView(R.id.imageLeft).setImageResource(child.icon);
                layoutChild.addView(childView);

                // Child clicks go straight to the child and bypass the list and the adapter, since
                // children are not separate list rows.
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _child.onClick(context, controller);
                    }
                });
            }
        }

        ViewHolderMap vhm = ViewHolderMap.getViewHolder(convertView);
        vhm.getTextView(R.id.text_navItem).setText(name);
        vhm.getImageView(R.id.imageLeft).setImageResource(icon);
        convertView.setTag(this);

        final View _convertView = convertView;
        vhm.getView(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards the row click to the controller as a list click, passing position as
                // the id too; the adapter reports groups as disabled, so the list would not
                // dispatch this click itself.
                controller.onItemClick((AbsListView)parent, _convertView, position, position);
            }
        });

        if (expanded)
            vhm.getView(R.id.layoutChild).setVisibility(View.VISIBLE);
        else
            vhm.getView(R.id.layoutChild).setVisibility(View.GONE);

        return convertView;
    }
}

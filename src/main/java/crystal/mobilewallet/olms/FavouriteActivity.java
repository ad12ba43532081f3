/*
 * Lets a logged-in user pick, reorder and remove favourite menu entries. The favourites are saved
 * as a comma-separated string of item codes under OLMS_FAVOURITE in the default SharedPreferences.
 * onCreate loads the menu from OLMSHomeActivity and resolves the stored codes into selectedItems.
 * AdapterAddItems shows that list as a fixed-length sortable list, with empty rows after the
 * favourites. Tapping any row opens a dialog of all menu items, and the pick goes through
 * changeItem; the delete icon and drag sorting edit selectedItems directly. onPause writes the
 * list back, and the static getFavourites lets other screens read the same string.
 */
package crystal.mobilewallet.olms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.nav.INavController;
import crystal.mobilewallet.nav.INavItem;
import crystal.mobilewallet.nav.NavAdapter;
import crystal.mobilewallet.nav.NavGroupItem;
import crystal.mobilewallet.nav.NavItem;
import crystal.util.CollectionUtil;
import crystal.util.ScreenHelper;
import crystal.util.Util;
import crystal.views.SortableListView;

import java.util.ArrayList;
import java.util.List;

public class FavouriteActivity extends Activity implements INavController {
	/**
	 * Preference key whose value is item codes joined by commas, written by saveSelectedItems and
	 * parsed by getFavourites.
	 */
	public static final String OLMS_FAVOURITE = "OLMS_Favourite";

	private SortableListView listAddItems;
	/**
	 * Current favourites in display order; the adapter, the dialog callback and onPause all read
	 * or change this one list.
	 */
	private List<INavItem> selectedItems = new ArrayList<INavItem>();
	private AdapterAddItems adapterAddItems;
	private List<INavItem> allItems;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Login login = Login.getSingleton();
		if (login == null) {
			finish();
		}
		// The window is 300dp wide, converted to pixels for the device density, and as tall as the
		// screen.
		getWindow().setLayout(ScreenHelper.getDPToPixel(this, 300),  android.view.WindowManager.LayoutParams.MATCH_PARENT);
		setTitle("Manage Favourites");
		setContentView(R.layout.favourite_dialog_layout);

		getFavouritesFromPreferences();
		// create listAddItems and Adapter for it
		listAddItems = (SortableListView) findViewById(R.id.list_addItems);
		adapterAddItems = new AdapterAddItems(this);
		listAddItems.setOnItemClickListener(this);
		listAddItems.setAdapter(adapterAddItems);
	}

	/** get favourites list from preferences and convert to list */
	public void getFavouritesFromPreferences() {
		allItems = OLMSHomeActivity.getMenuList();
		// items of the menu whose codes are stored in SharedPreferences
		selectedItems = getFavourites(this,allItems);
	}

	/**
	 * Resolves stored codes against allItems in the stored order. Returns null without a login,
	 * and an empty list when nothing is stored for a non-manager. A code that matches no menu item
	 * is dropped.
	 */
	public static List<INavItem> getFavourites(Context context,List<INavItem> allItems) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Login login = Login.getSingleton();
		if(login==null){
			return null;
		}
		// managers get a default set of favourites the first time
		if (!sp.contains(OLMS_FAVOURITE) && login.isManager()) {
			StringBuilder s = new StringBuilder();
			s.append("manager_approval").append(",");
			s.append("manager_today_summary").append(",");
			s.append("manager_team_effective_hours").append(",");
			s.append("manager_team_report").append(",");
			s.append("my_requests").append(",");
			s.append("my_balance_leave");
			// commit writes synchronously, so the getString below already sees the seeded value.
			sp.edit().putString(OLMS_FAVOURITE, s.toString()).commit();
		}
		// Empty parts, such as the middle one in "a,,b", are skipped below; an absent key gives a
		// single empty part and so an empty list.
		String[] values = sp.getString(OLMS_FAVOURITE, "").split(",");
		List<INavItem> selectedItems = new ArrayList<INavItem>();
		for (String code : values) {
			if (code.trim().length() == 0) {
				continue;
			}
			// Every menu item with that code is added, so duplicate codes in allItems give several
			// entries.
			for (INavItem item : allItems) {
				if (item.getCode().equals(code)) {
					selectedItems.add(item);
				}
			}
		}
		return selectedItems;
	}

	/** show all data in dialog */
	private void openFavouriteDialog(final int position) {
		// Kept in a field so the anonymous controller can dismiss it after a pick.
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setCancelable(true);
		final ListView listView = new ListView(this);
		dialog.setContentView(listView);

		dialog.setTitle("Select An Item");

		ArrayList<INavItem> list = (ArrayList<INavItem>) allItems;

		// Only onItemClick does anything; the other controller callbacks are left empty for this
		// picker list.
		INavController controller = new INavController() {
			@Override
			public void showFragment(NavItem navItem) {
			}

			@Override
			public void notifyDataSetChanged() {
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// listView item
				NavItem item = (NavItem) parent.getItemAtPosition(pos);
				// position is the favourites row tapped in the main list, captured from the
				// enclosing method, not pos within this dialog.
				changeItem(item, position);
				dialog.dismiss();
			}

			@Override
			public void showFragment(String TAG, Fragment fragment) {
			}
		};

		NavAdapter navAdapter = new NavAdapter(this, controller, list);
		listView.setOnItemClickListener(controller);
		listView.setAdapter(navAdapter);
		dialog.show();
	}

	/** change selected Item with new one **/
	protected void changeItem(NavItem item, int position) {
		// Example with [A, B]: choosing B for row 0 shows Already Exists, choosing A for row 0
		// rewrites it unchanged, and choosing C on empty row 7 appends C at index 2, not 7.
		boolean exist = selectedItems.contains(item);
		if (position < selectedItems.size()) {
			if (exist && !selectedItems.get(position).equals(item)) {
				Toast.makeText(FavouriteActivity.this, "Already Exists", Toast.LENGTH_SHORT).show();
			} else {
				selectedItems.set(position, item);
			}
		} else {
			if (exist) {
				Toast.makeText(FavouriteActivity.this, "Already Exists", Toast.LENGTH_SHORT).show();
			} else {
				selectedItems.add(item);
			}
		}
		adapterAddItems.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// listView item
		openFavouriteDialog(position);
	}

	@Override
	public void notifyDataSetChanged() {
		adapterAddItems.notifyDataSetChanged();
	}

	@Override
	public void showFragment(NavItem navItem) {

	}

	@Override
	protected void onPause() {
		// save selected Items on SharedPreferences
		saveSelectedItems(selectedItems);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * save selectedList to shared preferences
	 */
	private void saveSelectedItems(List<INavItem> list) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor mEdit = sp.edit();
		// Codes are joined in list order, the reverse of the parsing in getFavourites, so the
		// dragged order survives a restart.
		String values = CollectionUtil.join(list, ",", new CollectionUtil.ToString<INavItem>() {
			@Override
			public String getString(INavItem t) {
				return t.getCode();
			}
		});
		mEdit.putString(OLMS_FAVOURITE, values);
		mEdit.commit();
	}

	@Override
	public void showFragment(String TAG,Fragment fragment) {
		
	}

	/**
	 * Adapter over selectedItems that always reports 20 rows. Rows at or past the list size are
	 * empty placeholders, and tapping one opens the picker to add an item.
	 */
	public class AdapterAddItems extends SortableListView.SortableAdapter implements View.OnClickListener {
		protected static final int ITEM = 0;
		protected static final int HEADER = 1;
		protected static final int GROUP = 2;
		private LayoutInflater inflater;
		private FavouriteActivity context;

		public AdapterAddItems(FavouriteActivity context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The fixed count caps the visible rows; entries past index 19 stay in selectedItems
			// but are not shown.
			return 20;
		}

		@Override
		public long getItemId(int position) {
			INavItem navItem = getItem(position);
			// Id comes from the item code's hash, and is 0 for empty rows.
			return navItem == null ? 0 : navItem.getCode().hashCode();
		}

		@Override
		public int getItemViewType(int position) {
			INavItem o = getItem(position);
			// Empty rows get type 3, a fourth type beside the three constants, matching
			// getViewTypeCount of 4 so empty and filled rows never reuse each other's views.
			return o == null ? 3 : (o instanceof NavGroupItem) ? GROUP : (o instanceof NavItem) ? ITEM : HEADER;
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public INavItem getItem(int position) {
			return position < selectedItems.size() ? selectedItems.get(position) : null;
		}

		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			INavItem item = getItem(position);
			int dp = ScreenHelper.getDPToPixel(context, 10);
			if (item == null) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.favourite_list_item, parent, false);
				}
			} else {
				// A wrapper is built only when nothing is recycled; otherwise convertView is
				// passed to item.getView as it is.
				FrameLayout layout = null;
				if (convertView == null) {
					layout = new FrameLayout(context);
					ImageView btnClose = new ImageView(context);
					FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
							android.widget.FrameLayout.LayoutParams.FILL_PARENT);
					p.gravity = Gravity.RIGHT;
					btnClose.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_item_selector));
					btnClose.setPadding(dp, 0, dp, 0);
					btnClose.setImageResource(R.drawable.ic_action_delete);
					layout.addView(btnClose, p);

					// The id lets the code below find the icon again in recycled rows and refresh
					// its stored position.
					btnClose.setId(android.R.id.button1);
					btnClose.setOnClickListener(this);
				}
				convertView = item.getView(context,context, inflater, position, convertView, parent);
				if (layout != null) {
					// Index 0 places the item's view beneath the delete icon in the FrameLayout's
					// drawing order.
					layout.addView(convertView, 0);
					convertView = layout;
				}
				View view = convertView.findViewById(R.id.layout);
				// Turns off the item's own click handling and empties its child layout, so the row
				// shows a single entry and taps go to the list's item listener.
				if (view != null) {
					view.setOnClickListener(null);
					view.setClickable(false);
					ViewGroup viewChilds = (ViewGroup) view.findViewById(R.id.layoutChild);
					if (viewChilds != null) {
						viewChilds.removeAllViews();
					}
				}
				convertView.setTag(item);
				// Stores the row position on the delete icon for onClick to read back.
				Util.setPositionForView(convertView.findViewById(android.R.id.button1), position);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			int position = Util.getPositionFromView(v);
			// Removing an entry shifts later favourites up one row.
			selectedItems.remove(position);
			adapterAddItems.notifyDataSetChanged();
		}

		@Override
		public boolean isSortable(int position) {
			// Only filled rows can be dragged.
			return getItem(position) != null;
		}

		@Override
		public void swapElements(int originalItem, int swapPosition) {
			// Exchanges the two entries in selectedItems, which is the order saveSelectedItems
			// later stores.
			INavItem item1 = getItem(originalItem);
			INavItem item2 = getItem(swapPosition);
			selectedItems.set(originalItem, item2);
			selectedItems.set(swapPosition, item1);
		}

	}
}

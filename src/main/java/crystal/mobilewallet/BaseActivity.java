/*
 * Abstract base screen with a sliding navigation panel beside a content frame that holds one
 * fragment at a time. Subclasses fill NavList in createDrawerList, which onCreate calls before
 * building the NavAdapter, so the list must be complete by then. Fragments change through the
 * showFragment overloads, which clear the back stack, replace the content and record
 * currentFragment. onBackPressed first asks an IBackListener fragment, then pops the back stack,
 * and finally opens the panel or exits. slidingPaneEnabled limits when back and home may open the
 * panel.
 */
package crystal.mobilewallet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import crystal.android.actionbar.ActionBarActivity;
import crystal.log.LogEntry;
import crystal.log.Logger;
import crystal.mobilewallet.fragment.WelcomeFragment;
import crystal.mobilewallet.nav.INavController;
import crystal.mobilewallet.nav.INavItem;
import crystal.mobilewallet.nav.NavAdapter;
import crystal.mobilewallet.nav.NavGroupItem;
import crystal.mobilewallet.nav.NavItem;
import crystal.mobilewallet.util.Helper;
import crystal.util.ClassHelper;
import crystal.views.SlidingPanelLayout;

import java.util.ArrayList;

public abstract class BaseActivity extends ActionBarActivity implements AdapterView.OnItemClickListener, INavController {
	public static final String	TAG	= BaseActivity.class.getSimpleName();

	private SlidingPanelLayout mNavLayout;
	private ListView mNavList;
	public NavAdapter adapter;
	private Fragment currentFragment;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;

	// ArrayList to hold all the nav-items
	public ArrayList<INavItem> NavList = new ArrayList<INavItem>();

	/**
	 * creates the navlist array to be showin in nav drawer
	 */
	abstract protected void createDrawerList();

	public static final String	SHOW_TOAST_ON_BACK	= "ShowToastOnBack";
	public static final String	EXTRA_KEY_ARTIST	= "false";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// //////////////////////////////////////////////////////////
		// INITIALIZE PANEL
		// //////////////////////////////////////////////////////////
		// set base layout view
		setContentView(R.layout.base_layout);

		// get ui elements
		mNavLayout = (SlidingPanelLayout) findViewById(R.id.drawer_layout);
		mNavLayout.setShadowResource(R.drawable.right_shadow);

		mNavList = (ListView) findViewById(R.id.left_drawer);

		// load the elements in the view
		mNavLayout.openPane();
		// Must run before the adapter is created, because NavAdapter is built directly from
		// NavList.
		createDrawerList();
		adapter = new NavAdapter(BaseActivity.this, this, NavList);
		mNavList.setAdapter(adapter);
		mNavList.setOnItemClickListener(this);
		getSupportActionBar().setHomeButtonEnabled(true);

		mNavLayout.setSwipeEnable(false);

		ViewGroup content_frame = (ViewGroup) findViewById(R.id.content_frame);

		// Block touch from main content
		content_frame.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		// Returning true consumes any touch that reaches the content frame itself instead of
		// passing it on.
		content_frame.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true; // just blocks the event to propagate
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_back, menu);
		inflater.inflate(R.menu.menu_exit_help, menu);
		menu.findItem(R.id.menuLoginHelp).setVisible(false);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// On the first resume no fragment has been shown yet, so the welcome fragment fills the
		// content frame.
		if (currentFragment == null)
			showFragment(createWelcomeFragment(), true);

	}

	protected Fragment createWelcomeFragment() {
		return new WelcomeFragment();
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	/**
	 * removes the fragment passed from the stack. Removes backstack. needed for
	 * forcing to remove a fragment from stack. Calling on back would not remove
	 * it and its state if required
	 * 
	 * @param fragment
	 */
	public void removeFragment(Fragment fragment) {
		// clear all content
		getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		// Resets the title, empties the back stack and shows the welcome fragment again, so no
		// earlier fragment can come back after this removal.
		setTitle(R.string.app_name);
		clearBackStack();
		// reshow welcome fragment
		showFragment(createWelcomeFragment(), true);
	}

	public void openSlidingPane() {
		mNavLayout.openPane();
	}

	public void closeSlidingPane() {
		mNavLayout.closePane();
	}

	/**
	 * Checked only by back handling and the home button; openSlidingPane and showFragment still
	 * move the panel whatever its value.
	 */
	private boolean slidingPaneEnabled = true;

	public void enableSlidingPane() {
		slidingPaneEnabled = true;
	}

	public void disableSlidingPane() {
		slidingPaneEnabled = false;
	}

	private long lastBackPressed = 0;

	@Override
	public void onBackPressed() {
		// A fragment implementing IBackListener can consume the press by returning true, which
		// skips all handling below.
		if (currentFragment instanceof IBackListener) {
			if (((IBackListener) currentFragment).onBackPressed())
				return;
		}
		// BackStack more than one
		FragmentManager manager = getSupportFragmentManager();
		// Each fragment shown with a back stack entry adds one, so more than one entry means there
		// is a previous fragment to return to; currentFragment is re-read from the frame after the
		// pop.
		if (manager.getBackStackEntryCount() > 1) { // backstack
			resetActionBar();
			manager.popBackStackImmediate();
			currentFragment = manager.findFragmentById(R.id.content_frame);
		} else if (getIntent().getBooleanExtra(SHOW_TOAST_ON_BACK, true)) {
			// press back twice within 3 seconds to exit

			if (lastBackPressed + 3000 > System.currentTimeMillis()) {
				finish();
			} else {
				// shows main view if needed
				if (!mNavLayout.isOpen() && slidingPaneEnabled)
					mNavLayout.openPane();

				// lastBackPressed starts at 0, so the first press always shows the toast; with a
				// press at 10000 ms, a second press at 12000 ms finishes the activity, while one
				// at 14000 ms only shows the toast again.
				lastBackPressed = System.currentTimeMillis();
				Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
			}
		} else {
			// no nvigate back possible
			// shows main view if needed
			if (!mNavLayout.isOpen() && slidingPaneEnabled)
				mNavLayout.openPane();
			else
				finish();
		}
	}

	/**
	 * True when the layout reports that the panel cannot slide.
	 */
	public boolean isLargeScreen() {
		return !mNavLayout.isSlideable();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// These checks are separate ifs, not else branches, and every item still reaches
		// super.onOptionsItemSelected.
		if (item.getItemId() == R.id.menuBack)
			onBackPressed();
		if (item.getItemId() == android.R.id.home && mNavLayout.isSlideable() && slidingPaneEnabled) {
			if (!mNavLayout.isOpen())
				mNavLayout.openPane();
			else
				mNavLayout.closePane();

		}
		if (item.getItemId() == R.id.menuExit) {
			Helper.exitApplication(this);
		}
		if (item.getItemId() == R.id.menuActionHelp) {
			Helper.openUserDocument(getActivity());
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public BaseActivity getActivity() {
		return this;
	}

	public void showToast(String string) {
		Toast.makeText(getBaseContext(), string, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Group items leave the panel open; any other item closes it before its own onClick runs
		// with this activity as both context and controller.
		if (!(adapter.getItem(position) instanceof NavGroupItem))
			mNavLayout.closePane();

		NavList.get(position).onClick(this, this);
	}

	/**
	 * Switch to a new fragment and update navdrawer and actionbar.<br>
	 * Use for NavItem
	 */
	@Override
	public void showFragment(NavItem navItem) {
		try {
			// The fragment is created from the item's fragment class through ClassHelper, so the
			// title and back stack only change when that creation succeeds.
			if (navItem != null && navItem.fragment != null) {
				mDrawerTitle = navItem.name;
				getSupportActionBar().setTitle(mDrawerTitle);
				clearBackStack();
				showFragment((Fragment) ClassHelper.getObject(navItem.fragment), true);
				mNavLayout.closePane();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Use for Fragment
	 */
	@Override
	public void showFragment(String name, Fragment fragment) {
		mDrawerTitle = name;
		getSupportActionBar().setTitle(mDrawerTitle);
		clearBackStack();

		showFragment(fragment, true);
		mNavLayout.closePane();
	}

	public void clearBackStack() {
		if (!isFinishing()) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			// Counts the entries once and pops them one by one with immediate pops; this is
			// skipped while the activity is finishing.
			int count = fragmentManager.getBackStackEntryCount();
			while (count > 0) {
				fragmentManager.popBackStackImmediate();
				count--;
			}

		}
	}

	/**
	 * @param frag
	 *            Fragment
	 * @param addBackStack
	 *            true if you want backstack
	 */
	public void showFragment(Fragment frag, boolean addBackStack) {
		if (!isFinishing()) {
			try {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.content_frame, frag);
				// currentFragment is updated before the commit, so onBackPressed and onResume see
				// the new fragment at once.
				currentFragment = frag;
				if (addBackStack)
					fragmentTransaction.addToBackStack("fragment_" + String.valueOf(frag.getClass()));
				resetActionBar();

				// commitAllowingStateLoss lets this run even after the activity state has been
				// saved, where commit would throw.
				fragmentTransaction.commitAllowingStateLoss();
			} catch (Exception e) {
				Logger.write(TAG, "ShowFragment", LogEntry.LogLevel.ERROR, e);
			}
		}
	}

	/**
	 * Called before each fragment change and back stack pop, so a list navigation or other action
	 * bar setting from one fragment does not carry over to the next.
	 */
	public void resetActionBar() {
		// reset action bar navigation mode, home, title & list navigation
		ActionBar actionBar = getSupportActionBar();

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setListNavigationCallbacks(null, null);
	}

	/**
	 * refreshes the nav list
	 */
	@Override
	public void notifyDataSetChanged() {
		// Part of INavController, so nav items can refresh the drawer list after changing their
		// own state.
		adapter.notifyDataSetChanged();
	}

}

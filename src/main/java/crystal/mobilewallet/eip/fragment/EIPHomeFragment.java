/*
 * Loads a list of cards (announcements, buy-and-sell posts, events, job openings, polls, thoughts,
 * birthdays, wedding and service anniversaries, promotions and new joinees) from the local
 * database and shows them, with an action-bar spinner that filters the list by card type. onCreate
 * reads login settings into allowedCardItems, which must happen first because the spinner, the
 * database load into all_List and the filtering into filter_List all read it. The inner Adapter
 * shows only filter_List, which show() rebuilds from all_List. The refresh menu item syncs the
 * sources for the current filter, then reloads and refilters. Rows can be swiped sideways to
 * dismiss them, after which the remaining rows slide into place; a tap without a swipe runs the
 * card's click action.
 */
package crystal.mobilewallet.eip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import crystal.base.Fragment;
import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.eip.beans.AllAnniversaries;
import crystal.mobilewallet.eip.beans.Announcement;
import crystal.mobilewallet.eip.beans.BuySell;
import crystal.mobilewallet.eip.beans.Event;
import crystal.mobilewallet.eip.beans.JobOpening;
import crystal.mobilewallet.eip.beans.Polling;
import crystal.mobilewallet.eip.beans.Thought;
import crystal.mobilewallet.eip.cardproviders.AllAnniversaryProvider;
import crystal.mobilewallet.eip.cardproviders.NewJoineeProvider;
import crystal.mobilewallet.eip.cardproviders.PromotionProvider;
import crystal.mobilewallet.eip.service.EIPService;
import crystal.mobilewallet.fragment.ICard;
import crystal.mobilewallet.service.ManualSync;
import crystal.util.DateTimeHelper;
import crystal.util.Util;
import crystal.util.ViewHolderMap;
import crystal.util.sqlite.DataSetHelper;
import crystal.views.NoRecordListView;
import crystal.webservice.service.SyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Receives spinner selections through onNavigationItemSelected, because setupAdapter registers
 * this fragment as the list-navigation callback.
 */
public class EIPHomeFragment extends Fragment implements ActionBar.OnNavigationListener {

	/**
	 * Spinner filter codes. Values 1 to 11 equal the matching ITEM_TYPE_* values, and
	 * createSpinnerList, show and the ShowMore click rely on that by switching on or comparing one
	 * set against the other; SHOW_ALL (0) has no card type.
	 */
	public static final int SHOW_ALL = 0;
	public static final int SHOW_ANNOUNCEMENT = 1;
	public static final int SHOW_VOTE = 2;
	public static final int SHOW_BIRTHDAY = 3;
	public static final int SHOW_ANNIVERSARY = 4;
	public static final int SHOW_EVENTS = 5;
	public static final int SHOW_THOUGHTS = 6;
	public static final int SHOW_NEW_JOINEE = 7;
	public static final int SHOW_PROMOTIONS = 8;
	public static final int SHOW_OPENINGS = 9;
	public static final int SHOW_SERVICE_ANNIVERSARY = 10;
	public static final int SHOW_BUYANDSELL = 11;

	/**
	 * Card type codes, also used as adapter view types (getViewTypeCount of 13 covers 0 to 12) and
	 * as multipliers in Adapter.getItemId; ITEM_TYPE_SHOW_MORE marks the summary rows only.
	 */
	public static final int ITEM_TYPE_ANNOUNCEMENT = 1;
	public static final int ITEM_TYPE_VOTE = 2;
	public static final int ITEM_TYPE_BIRTHDAY = 3;
	public static final int ITEM_TYPE_ANNIVERSARY = 4;
	public static final int ITEM_TYPE_EVENTS = 5;
	public static final int ITEM_TYPE_THOUGHTS = 6;
	public static final int ITEM_TYPE_NEW_JOINEE = 7;
	public static final int ITEM_TYPE_PROMOTIONS = 8;
	public static final int ITEM_TYPE_OPENINGS = 9;
	public static final int ITEM_TYPE_SERVICE_ANNIVERSARY = 10;
	public static final int ITEM_TYPE_BUYANDSELL = 11;
	public static final int ITEM_TYPE_SHOW_MORE = 12;

	public int DROPDOWN_LIST_ITEM_POSITION = 0;

	/**
	 * Animation lengths in milliseconds: MOVE_DURATION for rows sliding after a removal,
	 * SWIPE_DURATION for a full-width swipe.
	 */
	private static final int MOVE_DURATION = 150;
	private static final int SWIPE_DURATION = 250;

	private ProgressDialog progressDialog;
	private ArrayList<DrawerItem> drawerList = new ArrayList<DrawerItem>();
	/**
	 * all_List holds every card loaded for the allowed types. filter_List holds the subset for the
	 * current filter plus ShowMore rows, and it is the only list the adapter reads.
	 */
	private ArrayList<Object> all_List = new ArrayList<Object>();
	private ArrayList<Object> filter_List = new ArrayList<Object>();
	private NoRecordListView list;
	private Adapter adapter;
	private EIPService service;
	/**
	 * The SHOW_* code last passed to show(); refresh uses it to choose sync tasks and to reapply
	 * the same filter afterwards.
	 */
	private int current_item_position;
	/**
	 * Allowed card type ids in display order, built by loadSettings.
	 */
	private List<Integer> allowedCardItems;

	/**
	 * Pairs a card type with its sort key from the settings; used only while ordering cards in
	 * loadSettings.
	 */
	public class CardItemSort {

		public int cardId;
		public int sort;

		public CardItemSort(int cardId, int sort) {
			this.cardId = cardId;
			this.sort = sort;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadSettings();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// loadData fills all_List and creates service, which addingTaskList needs before any
		// refresh.
		setHasOptionsMenu(true);
		loadData();
	}

	/**
	 * Builds allowedCardItems from settings keys "EIP_Card_1" to "EIP_Card_11", each holding a
	 * sort key. Example: EIP_Card_5="0", EIP_Card_1="2" and EIP_Card_3="" give items (5,0) and
	 * (1,2), so allowedCardItems becomes [5, 1] and card 3 is hidden.
	 */
	private void loadSettings() {
		Login login = Login.getSingleton();
		allowedCardItems = new ArrayList<Integer>();
		int i;

		boolean foundOne = false;
		List<CardItemSort> Items = new ArrayList<CardItemSort>();
		for (i = 1; i <= ITEM_TYPE_BUYANDSELL; i++) {
			String cardAccessKey = "EIP_Card_" + i;
			// foundOne is set when a key exists, even if its value is later rejected, so
			// configuring one card hides every card without a key.
			if (login.getSettings().containsKey(cardAccessKey)) {
				String sort = login.getSettings(cardAccessKey);
				foundOne = true;
				// An empty, non-numeric or negative value drops that card type; parse errors are
				// ignored.
				if (sort.length() > 0) {
					try {
						int check = Integer.parseInt(sort);
						if (check >= 0) {
							Items.add(new CardItemSort(i, check));
						}
					} catch (Exception e) {
					}
				}
			}
		}
		// With no keys at all, every type from 1 to 11 is shown in numeric order.
		if (!foundOne) {
			for (i = 1; i <= ITEM_TYPE_BUYANDSELL; i++) {
				Items.add(new CardItemSort(i, i));
			}
		}
		Collections.sort(Items, new Comparator<CardItemSort>() {

			@Override
			public int compare(CardItemSort lhs, CardItemSort rhs) {
				// The subtraction cannot overflow because both keys are non-negative.
				// Collections.sort is stable, so equal keys keep card-id order.
				return lhs.sort - rhs.sort;
			}
		});
		for (CardItemSort cardItemSort : Items) {
			allowedCardItems.add(cardItemSort.cardId);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh, menu);
		// The shared refresh menu also has a help item, which this screen hides.
		menu.findItem(R.id.action_help).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			onRefershClicked();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs a ManualSync over the sync tasks for the current filter while a cancelable progress
	 * dialog is shown. The dialog is dismissed on either result.
	 */
	private void onRefershClicked() {
		Context context = getActivity().getApplicationContext();
		ManualSync sync = new ManualSync(getActivity()) {

			@Override
			protected void syncFailed() {
				if (progressDialog != null)
					progressDialog.dismiss();
				// Clearing the field lets the next refresh open a new dialog.
				progressDialog = null;
				// On failure the current list stays on screen unchanged.
				showToast("Unable to refresh");

			}

			@Override
			protected void syncCompleted() {
				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = null;
				// loadData also clears all_List; after the reload, show() rebuilds filter_List for
				// the same filter.
				all_List.clear();
				loadData();
				show(current_item_position);
			}
		};
		List<SyncTask> taskList = new ArrayList<SyncTask>();
		addingTaskList(context, sync, taskList, current_item_position);
		// Reuses an existing dialog, so repeated taps do not stack dialogs.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), null,
					"Refreshing...", true, true);
		}
		sync.start(taskList);
	}

	/**
	 * Adds one sync task per source for the given filter code; SHOW_ALL adds all seven. The
	 * birthday, anniversary, service anniversary, promotions and new joinee filters all share the
	 * single all-anniversaries task. Tasks are added whatever allowedCardItems holds, and service
	 * must already exist from loadData.
	 */
	public void addingTaskList(Context context, ManualSync sync,
			List<SyncTask> taskList, int current_item_position) {
		if (current_item_position == SHOW_ALL
				|| current_item_position == SHOW_ANNOUNCEMENT) {
			taskList.add(service.getAnnouncementSyncHelper().getSyncTask(
					context, sync, false));
		}
		if (current_item_position == SHOW_ALL
				|| current_item_position == SHOW_BUYANDSELL) {
			taskList.add(service.getBuySellSyncHelper().getSyncTask(context,
					sync, false));
		}
		if (current_item_position == SHOW_ALL
				|| current_item_position == SHOW_EVENTS) {
			taskList.add(service.getEventSyncHelper().getSyncTask(context,
					sync, false));
		}
		if (current_item_position == SHOW_ALL
				|| current_item_position == SHOW_OPENINGS) {
			taskList.add(service.getJobOpeningSyncHelper().getSyncTask(context,
					sync, false));
		}

		if (current_item_position == SHOW_ALL
				|| current_item_position == SHOW_THOUGHTS) {
			taskList.add(service.getThoughtSyncHelper().getSyncTask(context,
					sync, false));
		}
		if (current_item_position == SHOW_ALL
				|| current_item_position == SHOW_VOTE) {
			taskList.add(service.getPollingSyncHelper().getSyncTask(context,
					sync, false));
		}
		if (current_item_position == SHOW_ALL
				|| current_item_position == SHOW_ANNIVERSARY
				|| current_item_position == SHOW_BIRTHDAY
				|| current_item_position == SHOW_SERVICE_ANNIVERSARY
				|| current_item_position == SHOW_PROMOTIONS
				|| current_item_position == SHOW_NEW_JOINEE) {
			taskList.add(service.getAllAnniversariesSyncHelper().getSyncTask(
					context, sync, false));
		}
	}

	private void showToast(String string) {
		Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Rebuilds all_List from the database, querying only the types in allowedCardItems. Order in
	 * all_List matters little, because show() later groups cards by type.
	 */
	private void loadData() {
		all_List.clear();
		DataSetHelper<WalletDatabase> dataSet = DataSetHelper.createDataSet(
				getActivity(), WalletDatabase.class);
		SQLiteDatabase db = null;
		// A new service is created on every load and kept for addingTaskList.
		service = new EIPService(getActivity());
		Date todaysDate = DateTimeHelper.getTodayDate();
		// Copied to a set for lookups only; display order still comes from allowedCardItems.
		HashSet<Integer> hasCardItems = new HashSet<Integer>(allowedCardItems);
		try {
			db = dataSet.getReadableDatabase();

			if (hasCardItems.contains(ITEM_TYPE_ANNOUNCEMENT)) {
				all_List.addAll(service.getActiveAnnouncements(dataSet, db));
			}

			if (hasCardItems.contains(ITEM_TYPE_BUYANDSELL)) {
				all_List.addAll(service.getActiveBuyAndSell(dataSet, db));
			}

			if (hasCardItems.contains(ITEM_TYPE_EVENTS)) {
				all_List.addAll(service.getActiveEvents(dataSet, db));
			}

			if (hasCardItems.contains(ITEM_TYPE_OPENINGS)) {
				// Job openings are sorted by last date ascending, so the earliest one comes first.
				List<JobOpening> openings_List = service.getActiveJobOpening(
						dataSet, db);
				Collections.sort(openings_List, new Comparator<JobOpening>() {

					@Override
					public int compare(JobOpening lhs, JobOpening rhs) {
						return lhs.getLastDate().compareTo(rhs.getLastDate());
					}
				});

				all_List.addAll(openings_List);
			}

			if (hasCardItems.contains(ITEM_TYPE_VOTE)) {
				all_List.addAll(service.getActivePolling(dataSet, db));
			}

			if (hasCardItems.contains(ITEM_TYPE_THOUGHTS)) {
				all_List.addAll(service.getActiveThought(dataSet, db));
			}

			// One query serves all three date-based types. show() later keeps only the types that
			// are allowed.
			if (hasCardItems.contains(ITEM_TYPE_BIRTHDAY) || hasCardItems.contains(ITEM_TYPE_ANNIVERSARY) 
					|| hasCardItems.contains(ITEM_TYPE_SERVICE_ANNIVERSARY)) {
				List<AllAnniversaries> all_List_anniversary = service
						.getAllActiveAnniversary(dataSet, db);
				// Dismiss flags: 1 = birthday, 2 = wedding, 4 = service anniversary
				for (AllAnniversaries o : all_List_anniversary) {
					// One record can give up to three cards. Example: a record whose date of birth
					// and date of joining both fall on today's day and month gives a Birthday card
					// and a ServiceAniversary card.
					if (o.getDob() != null
							&& isSameDayAndMonth(todaysDate, o.getDob())
							&& !o.isDismiss(1)) {
						all_List.add(new AllAnniversaryProvider.Birthday(o));
					}
					if (o.getDow() != null
							&& isSameDayAndMonth(todaysDate, o.getDow())
							&& !o.isDismiss(2)) {
						all_List.add(new AllAnniversaryProvider.WeddingAniversary(o));
					}
					if (o.getDoj() != null
							&& isSameDayAndMonth(todaysDate, o.getDoj())
							&& !o.isDismiss(4)) {
						all_List.add(new AllAnniversaryProvider.ServiceAniversary(o));
					}
				}
			}
			
			if (hasCardItems.contains(ITEM_TYPE_PROMOTIONS)) {
				List<AllAnniversaries> all_List_promotions = service
						.getActivePromotions(dataSet, db);
				for (AllAnniversaries o : all_List_promotions) {
					all_List.add(new PromotionProvider.Promotion(o));
				}
			}
			
			if (hasCardItems.contains(ITEM_TYPE_NEW_JOINEE)) {
				List<AllAnniversaries> all_List_new_joinees = service
						.getActiveNewJoinees(dataSet, db);
				for (AllAnniversaries o : all_List_new_joinees) {
					all_List.add(new NewJoineeProvider.NewJoinees(o));
				}
			}

		} catch (Exception ex) {
			// Cards added before the error stay in all_List, so a failure can leave a partial
			// list. The database is closed in finally either way.
			Log.e("EIPHomeFragment", "Unable to load cards", ex);
			showToast("Unable to load cards");
		} finally {
			if (db != null)
				db.close();
		}

	}

	/**
	 * Compares only day of month and month, in the default time zone, and ignores the year. It
	 * returns false if either date is null. Example: 5 March 1990 matches 5 March 2024, and a 29
	 * February date matches only on a 29 February.
	 */
	public static boolean isSameDayAndMonth(Date date1, Date date2) {

		boolean isSame = false;
		if (date1 != null && date2 != null) {
			Calendar calendar1 = Calendar.getInstance();
			Calendar calendar2 = Calendar.getInstance();
			calendar1.setTime(date1);
			calendar2.setTime(date2);

			if ((calendar1.get(Calendar.DAY_OF_MONTH) == calendar2
					.get(Calendar.DAY_OF_MONTH))
					&& (calendar1.get(Calendar.MONTH) == calendar2
							.get(Calendar.MONTH))) {
				isSame = true;
			}
		}

		return isSame;
	}

	/**
	 * Rebuilds the spinner entries with "All" first, then the allowed types in settings order.
	 * Each entry stores its SHOW_* code, because a hidden type makes spinner indexes differ from
	 * the codes.
	 */
	private void createSpinnerList() {
		drawerList.clear();
		drawerList.add(new DrawerItem("All", R.drawable.ic_action_all,
				SHOW_ALL));
		for (int item : allowedCardItems) {
			switch (item) {

			case SHOW_ANNOUNCEMENT:
				drawerList.add(new DrawerItem("Announcement",
						R.drawable.ic_menu_announcement, SHOW_ANNOUNCEMENT));
				break;

			case SHOW_BIRTHDAY:
				drawerList.add(new DrawerItem("Birthday",
						R.drawable.ic_action_birthday, SHOW_BIRTHDAY));
				break;

			case SHOW_ANNIVERSARY:
				drawerList.add(new DrawerItem("Anniversary",
						R.drawable.ic_action_anniversary, SHOW_ANNIVERSARY));
				break;

			case SHOW_EVENTS:
				drawerList.add(new DrawerItem("Events",
						R.drawable.ic_action_events, SHOW_EVENTS));
				break;

			case SHOW_OPENINGS:
				drawerList.add(new DrawerItem("Job Openings",
						R.drawable.ic_action_job_opening, SHOW_OPENINGS));
				break;

			case SHOW_VOTE:
				drawerList.add(new DrawerItem("Vote",
						R.drawable.ic_menu_vote, SHOW_VOTE));
				break;

			case SHOW_THOUGHTS:
				drawerList.add(new DrawerItem("Thought",
						R.drawable.ic_action_thought, SHOW_THOUGHTS));
				break;
				
			case SHOW_BUYANDSELL:
				drawerList.add(new DrawerItem("Buy and Sell",
						R.drawable.ic_action_buysell, SHOW_BUYANDSELL));
				break;
				
			case SHOW_NEW_JOINEE:
				drawerList.add(new DrawerItem("New Joinee",
						R.drawable.ic_action_openings, SHOW_NEW_JOINEE));
				break;
				
			case SHOW_PROMOTIONS:
				drawerList.add(new DrawerItem("Promotions",
						R.drawable.ic_action_openings, SHOW_PROMOTIONS));
				break;
				
			case SHOW_SERVICE_ANNIVERSARY:
				drawerList.add(new DrawerItem("Service Anniversary",
						R.drawable.ic_action_openings, SHOW_SERVICE_ANNIVERSARY));
				break;
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list adapter must exist before setupAdapter, because selecting the first spinner
		// entry can call show(), which uses list and adapter.
		View view = inflater.inflate(R.layout.eip_home_layout, container, false);
		list = (NoRecordListView) view.findViewById(R.id.list);
		adapter = new Adapter(getActivity());
		list.setOddEvenColor(false);
		list.setDividerHeight(0);
		list.setAdapter(adapter);
		setupAdapter();
		return view;
	}

	/**
	 * Puts the action bar in list-navigation mode with the spinner entries and selects entry 0
	 * ("All").
	 */
	private void setupAdapter() {
		createSpinnerList();
		ActionBarActivity activity = (ActionBarActivity) getActivity();
		NavAdapter adapter = new NavAdapter(getActivity(), drawerList);

		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setListNavigationCallbacks(adapter, this);
		actionBar.setSelectedNavigationItem(0);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Maps the spinner index to a filter code through drawerList. Example: with
		// allowedCardItems [5, 1], index 1 is "Events", so show(5) runs.
		DrawerItem item = drawerList.get(itemPosition);
		show(item.position);
		return true;
	}

	/**
	 * Spinner adapter. The selected view shows DrawerItem.toString() (the name), and drop-down
	 * rows also get the entry's icon on their left.
	 */
	public class NavAdapter extends ArrayAdapter<DrawerItem> {

		public NavAdapter(Context context, ArrayList<DrawerItem> drawerList) {
			super(context, R.layout.actionbar_spinner_selected, drawerList);
			setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				android.view.ViewGroup parent) {
			TextView view = (TextView) super.getDropDownView(position,
					convertView, parent);
			view.setCompoundDrawablesWithIntrinsicBounds(getItem(position).icon, 0, 0, 0);
			return view;
		}
	}

	/**
	 * A spinner entry; position holds a SHOW_* code, not a list index.
	 */
	public static class DrawerItem {

		public String name;
		public int icon;
		public int position;

		public DrawerItem(String name, int icon, int position) {
			super();
			this.name = name;
			this.icon = icon;
			this.position = position;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Rebuilds filter_List for a filter code. Sections follow the order of allowedCardItems, so
	 * the settings order is also the order on screen.
	 */
	private void show(int itemPosition) {
		current_item_position = itemPosition;
		filter_List.clear();
		for (int item : allowedCardItems) {
			switch (item) {

			case SHOW_ANNOUNCEMENT:
				addCardItems(ITEM_TYPE_ANNOUNCEMENT, Announcement.class,
						"No announcement found", "Announcement");
				break;

			case SHOW_BIRTHDAY:
				addCardItems(ITEM_TYPE_BIRTHDAY,
						AllAnniversaryProvider.Birthday.class,
						"No birthday found", "Birthdays");
				break;

			case SHOW_ANNIVERSARY:
				addCardItems(ITEM_TYPE_ANNIVERSARY,
						AllAnniversaryProvider.WeddingAniversary.class,
						"No anniversary found", "Anniversaries");
				break;

			case SHOW_EVENTS:
				addCardItems(ITEM_TYPE_EVENTS, Event.class, "No events found",
						"Events");
				break;

			case SHOW_OPENINGS:
				addCardItems(ITEM_TYPE_OPENINGS, JobOpening.class,
						"No job openings found", "Job Openings");
				break;

			case SHOW_VOTE:
				addCardItems(ITEM_TYPE_VOTE, Polling.class, "No polling found",
						"Voting");
				break;

			case SHOW_THOUGHTS:
				addCardItems(ITEM_TYPE_THOUGHTS, Thought.class,
						"No thoughts for the day found", "Thoughts for the Day");
				break;
				
			case SHOW_BUYANDSELL:
				addCardItems(ITEM_TYPE_BUYANDSELL, BuySell.class,
						"No buy and sell found", "Buy & Sell");
				break;
				
			case SHOW_NEW_JOINEE:
				addCardItems(ITEM_TYPE_NEW_JOINEE, NewJoineeProvider.NewJoinees.class,
						"No new joinees found", "New Joinees");
				break;

			case SHOW_PROMOTIONS:
				addCardItems(ITEM_TYPE_PROMOTIONS, PromotionProvider.Promotion.class,
						"No promotion found", "Promotions");
				break;

			case SHOW_SERVICE_ANNIVERSARY:
				addCardItems(ITEM_TYPE_SERVICE_ANNIVERSARY, AllAnniversaryProvider.ServiceAniversary.class,
						"No service anniversary found", "Service Anniversaries");
				break;
			}
		}
		// Posting setSelection(0) scrolls to the top after the data change has been applied to the
		// list.
		list.clearFocus();
		list.post(new Runnable() {
			@Override
			public void run() {
				list.setSelection(0);
			}
		});
		adapter.notifyDataSetChanged();
	}

	/**
	 * Copies cards of class c from all_List into filter_List when the filter is SHOW_ALL or this
	 * type. Under SHOW_ALL, at most three undismissed cards are shown, and the rest, plus any
	 * dismissed ones, are counted in more. Example: five birthdays with the second dismissed show
	 * cards 1, 3 and 4, then ShowMore("Birthdays", 3, 2).
	 */
	private void addCardItems(int menuPosition, Class<? extends ICard> c,
			String noRecordMessage, String Name) {
		int count = 0;
		int more = 0;
		if (current_item_position == SHOW_ALL
				|| current_item_position == menuPosition) {
			for (Object o : all_List) {
				// isAssignableFrom also matches subclasses of c.
				if (c.isAssignableFrom(o.getClass())) {
					if (current_item_position == SHOW_ALL
							&& (count > 2 || ((ICard) o).isDismiss())) {
						more++;
						continue;
					} else {
						filter_List.add(o);
						count++;
					}
				}
				// In single-type mode, the list's empty message names that type.
				if (current_item_position != SHOW_ALL)
				{
					list.setNoRecordMessage(noRecordMessage);
				}
			}
		}
		// A ShowMore row is added only after at least one shown card. In single-type mode more
		// stays 0, so no ShowMore row is added.
		if (count > 0 && more > 0) {
			filter_List.add(new ShowMore(Name, menuPosition, more));
		}
	}

	/**
	 * A row counting the hidden cards of one type. Its id is the type value, whose spinner entry
	 * is selected on tap.
	 */
	public class ShowMore {

		private String name;
		private int id;
		private int more;

		public ShowMore(String name, int id, int more) {
			this.name = name;
			this.id = id;
			this.more = more;
		}

		public String getName() {
			return name;
		}

		public int getId() {
			return id;
		}

		public int getMore() {
			return more;
		}

	}

	/**
	 * Shows filter_List directly, so any change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	public class Adapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * Spacing between type ranges in item ids. Ids stay distinct across types while entity ids
		 * are below this value.
		 */
		private static final int MASK = 100000;

		public Adapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return filter_List.size();
		}

		@Override
		public Object getItem(int arg0) {
			return filter_List.get(arg0);
		}

		/**
		 * Builds an id from the type code and the entity id. Example: Event 42 gets 5 * 100000 +
		 * 42 = 500042, and the ShowMore row for events gets 1200005. Unknown objects fall back to
		 * their position.
		 */
		@Override
		public long getItemId(int position) {
			Object item = getItem(position);
			long id = position;
			if (item instanceof Announcement) {
				id = MASK * 1 + ((Announcement) item).getAnnouncementId();
			} else if (item instanceof BuySell) {
				id = MASK * 11 + ((BuySell) item).getBuySellId();
			} else if (item instanceof Event) {
				id = MASK * 5 + ((Event) item).getEventId();
			} else if (item instanceof JobOpening) {
				id = MASK * 9 + ((JobOpening) item).getJobOpeningsId();
			} else if (item instanceof Polling) {
				id = MASK * 2 + ((Polling) item).getPollingId();
			} else if (item instanceof AllAnniversaryProvider.Birthday) {
				id = MASK * 3 + ((AllAnniversaryProvider.Birthday) item).getId();
			} else if (item instanceof AllAnniversaryProvider.WeddingAniversary) {
				id = MASK * 4 + ((AllAnniversaryProvider.WeddingAniversary) item).getId();
			} else if (item instanceof AllAnniversaryProvider.ServiceAniversary) {
				id = MASK * 10 + ((AllAnniversaryProvider.ServiceAniversary) item).getId();
			} else if (item instanceof NewJoineeProvider.NewJoinees) {
				id = MASK * 7 + ((NewJoineeProvider.NewJoinees) item).getEntry().getEmployeeId();
			} else if (item instanceof PromotionProvider.Promotion) {
				id = MASK * 8 + ((PromotionProvider.Promotion) item).getEntry().getEmployeeId();
			} else if (item instanceof Thought) {
				id = MASK * 6 + ((Thought) item).getThoughtId();
			} else if (item instanceof ShowMore) {
				id = MASK * 12 + ((ShowMore) item).getId(); 
			}
			return id;
		}

		/**
		 * Must exceed the largest view type (ITEM_TYPE_SHOW_MORE, 12) because BaseAdapter requires
		 * types from 0 to count minus 1.
		 */
		@Override
		public int getViewTypeCount() {
			return 13;
		}

		@Override
		public int getItemViewType(int position) {
			Object item = getItem(position);
			// Objects of no listed class keep the base adapter's default type.
			int id = super.getItemViewType(position);
			if (item instanceof Announcement) {
				id = ITEM_TYPE_ANNOUNCEMENT;
			} else if (item instanceof BuySell) {
				id = ITEM_TYPE_BUYANDSELL;
			} else if (item instanceof Event) {
				id = ITEM_TYPE_EVENTS;
			} else if (item instanceof JobOpening) {
				id = ITEM_TYPE_OPENINGS;
			} else if (item instanceof Polling) {
				id = ITEM_TYPE_VOTE;
			} else if (item instanceof Thought) {
				id = ITEM_TYPE_THOUGHTS;
			} else if (item instanceof AllAnniversaryProvider.Birthday) {
				id = ITEM_TYPE_BIRTHDAY;
			} else if (item instanceof AllAnniversaryProvider.WeddingAniversary) {
				id = ITEM_TYPE_ANNIVERSARY;
			} else if (item instanceof AllAnniversaryProvider.ServiceAniversary) {
				id = ITEM_TYPE_SERVICE_ANNIVERSARY;
			} else if (item instanceof NewJoineeProvider.NewJoinees) {
				id = ITEM_TYPE_NEW_JOINEE;
			} else if (item instanceof PromotionProvider.Promotion) {
				id = ITEM_TYPE_PROMOTIONS;
			} else if (item instanceof ShowMore) {
				id = ITEM_TYPE_SHOW_MORE; 
			}

			return id;

		}

		@Override
		public boolean hasStableIds() {
			// animateRemoval relies on these ids to match rows before and after a removal.
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Show-more rows get their own layout, ICard items draw their own view, and anything
			// else gets an empty TextView.
			Object item = getItem(position);
			View view = null;
			int type = getItemViewType(position);
			if (type == ITEM_TYPE_SHOW_MORE) {
				view = getShowMoreView((ShowMore) item, position, convertView, parent);
			} else if (item instanceof ICard) {
				view = ((ICard) item).getView(getContext(), inflater, convertView, parent);
			} else {
				view = new TextView(getContext());
			}
			// onViewClick later reads this position back from the view.
			Util.setPositionForView(view, position);
			// Show-more rows get no swipe listener and cannot be dismissed; their click is set in
			// getShowMoreView.
			if (type != ITEM_TYPE_SHOW_MORE) {
				view.setOnTouchListener(mTouchListener);
				view.setClickable(true);
			}
			return view;

		}

		private View getShowMoreView(final ShowMore item, final int position,
				View convertView, ViewGroup parent) {
			// Since show-more rows have their own view type, a recycled convertView here is always
			// a show-more layout.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.eip_showmore_layout,parent, false);
			}
			ViewHolderMap vhm = ViewHolderMap.getViewHolder(convertView);
			vhm.getTextView(R.id.name).setText(item.getName());
			vhm.getTextView(R.id.type_id).setText("" + item.getMore());
			vhm.getTextView(R.id.show_more).setText("More>>");
			// Selects the spinner entry whose code equals the row's type.
			// setSelectedNavigationItem then calls onNavigationItemSelected, which filters to that
			// type.
			vhm.getView(R.id.more_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < drawerList.size(); i++) {
						if (drawerList.get(i).position == item.id) {
							setSpinnerSelected(i);
							break;
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * Starts the animated removal of the card shown in view.
		 */
		protected void onDismiss(View view) {
			animateRemoval(list, view);
		}

		/**
		 * Lets the card record its dismissal, then removes it only from filter_List; all_List
		 * keeps it, and the next show() rebuilds from all_List.
		 */
		public void remove(Object item) {
			ICard icard = (ICard) item;
			icard.onDismiss(getActivity());
			filter_List.remove(item);
			notifyDataSetChanged();
		}

	}

	/**
	 * Selecting an entry calls onNavigationItemSelected, which applies that filter.
	 */
	public void setSpinnerSelected(int position) {
		ActionBarActivity activity = (ActionBarActivity) getActivity();
		activity.getSupportActionBar().setSelectedNavigationItem(position);
	}

	/**
	 * Row tops in pixels before a removal, keyed by stable item id; filled and cleared by
	 * animateRemoval.
	 */
	private HashMap<Long, Integer> mItemIdTopMap = new HashMap<Long, Integer>();

	// Removes the item and slides the remaining rows from their old positions into place
	public void animateRemoval(final ListView listview, View viewToRemove) {
		// Records where each visible row sits, except the row being removed, before the data
		// changes.
		int firstVisiblePosition = listview.getFirstVisiblePosition();
		for (int i = 0; i < listview.getChildCount(); ++i) {
			View child = listview.getChildAt(i);
			if (child != viewToRemove) {
				int position = firstVisiblePosition + i;
				long itemId = adapter.getItemId(position);
				mItemIdTopMap.put(itemId, child.getTop());
			}
		}
		int position = listview.getPositionForView(viewToRemove);
		// Removing the item makes the list lay out again without it.
		adapter.remove(adapter.getItem(position));

		final ViewTreeObserver observer = listview.getViewTreeObserver();
		// The pre-draw listener runs once after the new layout and before drawing, so rows can be
		// drawn at their old tops first.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				observer.removeOnPreDrawListener(this);
				boolean firstAnimation = true;
				int firstVisiblePosition = listview.getFirstVisiblePosition();
				for (int i = 0; i < listview.getChildCount(); ++i) {
					final View child = listview.getChildAt(i);
					int position = firstVisiblePosition + i;
					long itemId = adapter.getItemId(position);
					Integer startTop = mItemIdTopMap.get(itemId);
					int top = child.getTop();
					if (startTop != null) {
						if (startTop != top) {
							// Example: a row recorded at top 300 and now laid out at 150 is
							// shifted down by 150 and animated back to 0 over MOVE_DURATION.
							int delta = startTop - top;
							ViewHelper.setTranslationY(child, delta);
							ViewPropertyAnimator animator = ViewPropertyAnimator
									.animate(child);
							animator.setDuration(MOVE_DURATION).translationY(0);
							// The list was disabled when the swipe ended. Only the first animator
							// gets a listener to re-enable it, since all of them share one
							// duration.
							if (firstAnimation) {
								animator.setListener(new Animator.AnimatorListener() {

									@Override
									public void onAnimationStart(
											Animator animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animator animation) {
									}

									@Override
									public void onAnimationEnd(
											Animator animation) {
										listview.setEnabled(true);
									}

									@Override
									public void onAnimationCancel(
											Animator animation) {
									}
								});
								firstAnimation = false;
							}
						}
					} else {
						// A row with no recorded top has just scrolled into view. It starts one
						// row height plus divider below its slot, or above it for the first child.
						int childHeight = child.getHeight()
								+ listview.getDividerHeight();
						startTop = top + (i > 0 ? childHeight : -childHeight);
						int delta = startTop - top;
						ViewHelper.setTranslationY(child, delta);
						ViewPropertyAnimator animator = ViewPropertyAnimator
								.animate(child);
						animator.setDuration(MOVE_DURATION).translationY(0);
						if (firstAnimation) {
							animator.setListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(Animator animation) {
								}

								@Override
								public void onAnimationRepeat(Animator animation) {
								}

								@Override
								public void onAnimationEnd(Animator animation) {
									listview.setEnabled(true);
								}

								@Override
								public void onAnimationCancel(
										Animator animation) {
								}
							});
							firstAnimation = false;
						}
					}

				}
				// If no row moved, no listener will re-enable the list, so it is re-enabled here.
				if (firstAnimation) {
					listview.setEnabled(true);
				}
				mItemIdTopMap.clear();
				return true;

			}
		});

	}

	/**
	 * One listener instance serves every card row, so its fields track a single gesture at a time.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		float mDownX;
		private boolean mSwiping;
		// The touch slop needs a Context, so it is read on the first touch and cached.
		private int mSwipeSlop = -1;

		private boolean mItemPressed;

		@Override
		public boolean onTouch(final View v, MotionEvent event) {
			if (mSwipeSlop < 0) {
				Context context = getActivity();
				mSwipeSlop = ViewConfiguration.get(context).getScaledTouchSlop();
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// mItemPressed makes any further ACTION_DOWN fail while a gesture is in progress,
				// until ACTION_UP or ACTION_CANCEL resets it.
				if (mItemPressed) {
					return false;
				}
				mItemPressed = true;
				mDownX = event.getX();
				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				ViewHelper.setAlpha(v, 1);
				ViewHelper.setTranslationX(v, 0);
				mItemPressed = false;
				mSwiping = false;
				break;
			}

			case MotionEvent.ACTION_UP: {
				if (mSwiping) {
					// Adding the view's translation converts the event x, which is relative to the
					// moving view, into a fixed frame matching mDownX.
					float x = event.getX() + ViewHelper.getTranslationX(v);
					float deltaX = x - mDownX;
					float deltaXAbs = Math.abs(deltaX);
					float fractionCovered;
					float endX;
					float endAlpha;
					final boolean remove;
					// A swipe past a quarter of the width (integer division) dismisses the card; a
					// shorter one snaps back.
					if (deltaXAbs > v.getWidth() / 4) {
						fractionCovered = deltaXAbs / v.getWidth();
						endX = deltaX < 0 ? -v.getWidth() : v.getWidth();
						endAlpha = 0;
						remove = true;
					} else {
						fractionCovered = 1 - (deltaXAbs / v.getWidth());
						endX = 0;
						endAlpha = 1;
						remove = false;
					}
					// The remaining distance sets the duration. Example: width 800 and deltaX -300
					// give fractionCovered 0.375, endX -800 and a duration of 156 ms; deltaX 100
					// gives 0.875 and a 31 ms snap-back.
					long duration = (int) ((1 - fractionCovered) * SWIPE_DURATION);
					// The list stays disabled until the removal animation, or the snap-back below,
					// re-enables it.
					list.setEnabled(false);
					if (duration < 0)
						duration = 0;

					ViewPropertyAnimator
							.animate(v)
							.setDuration(duration)
							.alpha(endAlpha)
							.translationX(endX)
							.setListener(new Animator.AnimatorListener() {

								// Guards against running the end action twice for one swipe.
								boolean executed = false;

								@Override
								public void onAnimationStart(Animator animation) {
								}

								@Override
								public void onAnimationRepeat(Animator animation) {
								}

								@Override
								public void onAnimationEnd(Animator animation) {
									if (!executed) {
										// The view is reset before removal, because the list may
										// reuse it for another row.
										ViewHelper.setAlpha(v, 1);
										ViewHelper.setTranslationX(v, 0);
										if (remove) {
											animateRemoval(list, v);
											executed = true;
											mSwiping = false;
										} else {
											mSwiping = false;
											list.setEnabled(true);
										}
									}
								}

								@Override
								public void onAnimationCancel(Animator animation) {
								}

							});

				} else {
					// An ACTION_UP with no swipe counts as a tap.
					onViewClick(v);
				}
				mItemPressed = false;
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				float x = event.getX() + ViewHelper.getTranslationX(v);
				float deltaX = x - mDownX;
				float deltaXAbs = Math.abs(deltaX);
				// Horizontal movement beyond the slop starts a swipe. From then on the list is
				// asked not to intercept, so it does not scroll or steal the gesture.
				if (!mSwiping && deltaXAbs > mSwipeSlop) {
					mSwiping = true;
					list.requestDisallowInterceptTouchEvent(true);
				}
				if (mSwiping) {
					ViewHelper.setTranslationX(v, (x - mDownX));
					// The card fades as it moves, reaching alpha 0 at a full width of travel.
					ViewHelper.setAlpha(v, 1 - deltaXAbs / v.getWidth());
					list.requestDisallowInterceptTouchEvent(true);
				}
				break;
			}

			default:
				// Other actions are not consumed.
				return false;
			}
			return true;
		}
	};

	/**
	 * Finds the tapped item from the position stored in getView; -1 means the view has no stored
	 * position. Announcements, events, thoughts and buy-and-sell cards have no tap action here.
	 */
	public void onViewClick(View v) {
		int position = Util.getPositionFromView(v);
		if (position != -1) {
			Object o = adapter.getItem(position);
			if (o instanceof JobOpening) {
				onJobOpeningClick(o);
			} else if (o instanceof Polling) {
				 ((Polling)o).onClick(getActivity());
			} else if (o instanceof AllAnniversaryProvider.Birthday) {
				onAnniversaryClick(((AllAnniversaryProvider.Birthday)o).getEntry());	
			} else if (o instanceof AllAnniversaryProvider.WeddingAniversary) {
				onAnniversaryClick(((AllAnniversaryProvider.WeddingAniversary)o).getEntry());
			} else if (o instanceof AllAnniversaryProvider.ServiceAniversary) {
				onAnniversaryClick(((AllAnniversaryProvider.ServiceAniversary)o).getEntry());
			} else if (o instanceof NewJoineeProvider.NewJoinees) {
				AllAnniversaries anniversaries = ((NewJoineeProvider.NewJoinees)o).getEntry();
				onAnniversaryClick(anniversaries);
			} else if (o instanceof PromotionProvider.Promotion) {
				AllAnniversaries anniversaries = ((PromotionProvider.Promotion)o).getEntry();
				onAnniversaryClick(anniversaries);
			}
		}
	}

	/**
	 * Opens the refer dialog for the tapped job opening, under the fragment tag "referJob".
	 */
	private void onJobOpeningClick(Object o) {
		ReferJobOpeningDialogFragment
				.createFragment(((JobOpening) o).getJobOpeningsId()).show(
						getActivity().getSupportFragmentManager(), "referJob");
	}

	/**
	 * Birthday, anniversary, promotion and new joinee cards all hand their underlying record's
	 * click to that record.
	 */
	public void onAnniversaryClick(AllAnniversaries o) {
		o.onClick(getActivity());
	}
}

package crystal.mobilewallet.fragment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import crystal.log.LogEntry;
import crystal.log.Logger;
import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.eip.cardproviders.AllAnniversaryProvider;
import crystal.mobilewallet.eip.cardproviders.AnnoucementProvider;
import crystal.mobilewallet.eip.cardproviders.EventsProvider;
import crystal.mobilewallet.eip.cardproviders.NewJoineeProvider;
import crystal.mobilewallet.eip.cardproviders.PollingProvider;
import crystal.mobilewallet.eip.cardproviders.PromotionProvider;
import crystal.mobilewallet.eip.cardproviders.ThoughtProvider;
import crystal.mobilewallet.olms.cardproviders.AggregateProvider;
import crystal.mobilewallet.olms.cardproviders.DeviationRequestProvider;
import crystal.mobilewallet.olms.cardproviders.LeaveRequestProvider;
import crystal.mobilewallet.olms.cardproviders.PermissionOndutyProvider;
import crystal.mobilewallet.olms.cardproviders.SubordinatesAggregateProvider;
import crystal.util.sqlite.DataSetHelper;
import crystal.views.NoRecordListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Home screen of the dashboard: the cards of every provider, read from the local database each
 * time the screen resumes. Dismissed cards are left out. A tap hands the card its onClick; a swipe
 * sideways past a quarter of the row width slides the card out and calls its onDismiss, which
 * stores the dismissal.
 */
public class CardDashboardFragment extends Fragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "CardDashboard";
	private static final int SWIPE_DURATION = 250;

	private NoRecordListView list;
	private Adapter adapter;

	/**
	 * A new set on every load, because each provider keeps the rows it has read in its own lists.
	 * Listed in provider id order, which is the order of the cards.
	 */
	protected List<ICardProvider> createProviders() {
		List<ICardProvider> providers = new ArrayList<ICardProvider>();
		providers.add(new AnnoucementProvider());
		providers.add(new EventsProvider());
		providers.add(new PollingProvider());
		providers.add(new ThoughtProvider());
		providers.add(new AllAnniversaryProvider());
		providers.add(new PermissionOndutyProvider());
		providers.add(new LeaveRequestProvider());
		providers.add(new AggregateProvider());
		providers.add(new SubordinatesAggregateProvider());
		providers.add(new NewJoineeProvider());
		providers.add(new PromotionProvider());
		providers.add(new DeviationRequestProvider());
		return providers;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_card_dashboard_layout, container, false);
		list = (NoRecordListView) view.findViewById(R.id.listCards);
		list.setOddEvenColor(false);
		list.setDividerHeight(0);
		list.setNoRecordMessage(getString(R.string.app_no_cards));
		list.setOnItemClickListener(this);
		list.setOnTouchListener(new SwipeDismissListener());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cards change with every sync, vote or dismissal elsewhere, so they are read again here.
		loadCards();
	}

	private void loadCards() {
		List<ICard> cards = new ArrayList<ICard>();
		DataSetHelper<WalletDatabase> dataSet = DataSetHelper.createDataSet(getActivity(), WalletDatabase.class);
		SQLiteDatabase db = null;
		try {
			db = dataSet.getReadableDatabase();
			for (ICardProvider provider : createProviders()) {
				// One provider that fails leaves the cards of the others on the screen.
				try {
					for (ICard card : provider.getItems(getActivity(), dataSet, db)) {
						if (!card.isDismiss()) {
							cards.add(card);
						}
					}
				} catch (Exception e) {
					Logger.write(TAG, "Provider " + provider.getProviderId() + " failed", LogEntry.LogLevel.ERROR, e);
				}
			}
		} finally {
			if (db != null)
				db.close();
			dataSet.close();
		}
		// A new adapter each time, so the view types match the kinds of card just loaded.
		adapter = new Adapter(getActivity(), cards);
		list.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ICard card = (ICard) parent.getItemAtPosition(position);
		card.onClick(getActivity());
	}

	protected void dismiss(ICard card) {
		// The card stores its dismissal first; it is then taken off this screen.
		card.onDismiss(getActivity());
		adapter.remove(card);
	}

	/**
	 * Each kind of card draws its own layout, so each card class is its own view type and a row is
	 * only ever recycled for a card of the same class.
	 */
	public class Adapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private final Context context;
		private final List<ICard> cards;
		private final HashMap<Class<?>, Integer> viewTypes = new HashMap<Class<?>, Integer>();

		public Adapter(Context context, List<ICard> cards) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.cards = cards;
			for (ICard card : cards) {
				if (!viewTypes.containsKey(card.getClass())) {
					viewTypes.put(card.getClass(), viewTypes.size());
				}
			}
		}

		public void remove(ICard card) {
			cards.remove(card);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cards.size();
		}

		@Override
		public ICard getItem(int position) {
			return cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return Math.max(1, viewTypes.size());
		}

		@Override
		public int getItemViewType(int position) {
			return viewTypes.get(getItem(position).getClass());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItem(position).getView(context, inflater, convertView, parent);
		}
	}

	/**
	 * Watches the list's touches. A horizontal drag beyond the touch slop takes the gesture from the
	 * list and moves the touched row with the finger, fading it; any other touch is left to the list,
	 * so taps and scrolling work as usual.
	 */
	private class SwipeDismissListener implements View.OnTouchListener {
		private int slop = -1;
		private float downX;
		private float downY;
		private View downView;
		private ICard downCard;
		private boolean swiping;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (slop < 0) {
				slop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
			}
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				swiping = false;
				downView = null;
				downCard = null;
				int position = list.pointToPosition((int) event.getX(), (int) event.getY());
				if (position != ListView.INVALID_POSITION && position < adapter.getCount()) {
					downView = list.getChildAt(position - list.getFirstVisiblePosition());
					downCard = adapter.getItem(position);
					downX = event.getRawX();
					downY = event.getRawY();
				}
				return false;
			}
			case MotionEvent.ACTION_MOVE: {
				if (downView == null) {
					return false;
				}
				float deltaX = event.getRawX() - downX;
				float deltaY = event.getRawY() - downY;
				// Only a mainly sideways drag is a swipe; anything steeper stays a scroll.
				if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
					swiping = true;
					list.requestDisallowInterceptTouchEvent(true);
					// The list drops the press it started, so no tap follows the swipe.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					list.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					ViewHelper.setTranslationX(downView, deltaX);
					ViewHelper.setAlpha(downView, Math.max(0f, 1 - Math.abs(deltaX) / downView.getWidth()));
					return true;
				}
				return false;
			}
			case MotionEvent.ACTION_UP: {
				if (!swiping) {
					downView = null;
					return false;
				}
				float deltaX = event.getRawX() - downX;
				boolean remove = Math.abs(deltaX) > downView.getWidth() / 4;
				finishSwipe(downView, downCard, remove, deltaX < 0);
				swiping = false;
				downView = null;
				return true;
			}
			case MotionEvent.ACTION_CANCEL: {
				if (swiping) {
					finishSwipe(downView, downCard, false, false);
				}
				swiping = false;
				downView = null;
				return false;
			}
			default:
				return false;
			}
		}

		/**
		 * Slides the row out to the side it was swiped to and dismisses its card, or back into
		 * place. The row is reset afterwards, because the list recycles it.
		 */
		private void finishSwipe(final View view, final ICard card, final boolean remove, boolean toLeft) {
			float endX = remove ? (toLeft ? -view.getWidth() : view.getWidth()) : 0;
			list.setEnabled(false);
			ViewPropertyAnimator.animate(view).setDuration(SWIPE_DURATION).translationX(endX).alpha(remove ? 0 : 1)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							ViewPropertyAnimator.animate(view).setListener(null);
							ViewHelper.setTranslationX(view, 0);
							ViewHelper.setAlpha(view, 1);
							list.setEnabled(true);
							if (remove && getActivity() != null) {
								dismiss(card);
							}
						}
					});
		}
	}
}

/*
 * Builds the home-screen cards for birthdays, wedding anniversaries and service anniversaries that
 * fall on today's day and month. getItems reads three per-type settings from the Login singleton
 * and loads every active AllAnniversaries record through EIPService. It wraps each matching,
 * undismissed record in a Birthday, WeddingAniversary or ServiceAniversary card. The three card
 * classes share one layout and differ only in title, the types extra sent on click, and the
 * dismiss flag they set and test (1, 2 or 4). A dismissal calls addDismiss and then onDismiss on
 * the wrapped record, in that order.
 */
package crystal.mobilewallet.eip.cardproviders;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.eip.ShowProfileAndSendWishes;
import crystal.mobilewallet.eip.beans.AllAnniversaries;
import crystal.mobilewallet.eip.fragment.EIPHomeFragment;
import crystal.mobilewallet.eip.service.EIPService;
import crystal.mobilewallet.fragment.ICard;
import crystal.mobilewallet.fragment.ICardProvider;
import crystal.util.DateTimeHelper;
import crystal.util.ViewHolderMap;
import crystal.util.sqlite.DataSetHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AllAnniversaryProvider implements ICardProvider{

	/**
	 * Holds the records from the most recent getItems call and is replaced on every call.
	 */
	private List<AllAnniversaries> all_List = new ArrayList<AllAnniversaries>();
	/**
	 * getItems assigns a fresh list on each call, so a list it handed out earlier is not modified
	 * by later calls.
	 */
	private ArrayList<ICard> filter_List = new ArrayList<ICard>();
	/**
	 * Set once when the provider is constructed, so every getItems call on this instance compares
	 * against that date rather than reading the clock again.
	 */
	public Date todaysDate = DateTimeHelper.getTodayDate();

	/**
	 * Card created by getItems when the record's getDob day and month equal today's; it keeps the
	 * record so that clicks and dismissals act on it.
	 */
	public static class Birthday implements ICard,Serializable{
		
		private AllAnniversaries anniversaries;
		
		public Birthday(AllAnniversaries anniversaries){
			this.anniversaries = anniversaries;
		}
		
		@Override
		public View getView(Context context, LayoutInflater inflater,
				View convertView, ViewGroup parent) {
			// A recycled view is reused as it is; the shared anniversary layout is inflated only
			// when none is passed, and it is not attached to parent here because attachToRoot is
			// false.
			if(convertView == null){
				LayoutInflater mInflater = inflater;
				convertView = mInflater.inflate(R.layout.eip_all_anniversary_layout, parent, false);
			}
			// Every text field is overwritten below, so a recycled view keeps no values from the
			// card it showed before.
			ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
			viewHolderMap.getTextView(R.id.textTitleBirthdayAnniversary).setText("Birthday");
			// Shows the name followed by the employee code in italics inside parentheses; for name
			// N and code 42 the markup is N (<i>42</i>).
			viewHolderMap.getTextView(R.id.textAssName).setText(Html.fromHtml(anniversaries.getEmployeeName()+" (<i>"+anniversaries.getEmployeeCode()+"</i>)"));
			viewHolderMap.getTextView(R.id.textDepartment).setText(anniversaries.getDepartment());
			viewHolderMap.getTextView(R.id.textDesignation).setText(anniversaries.getDesignation());
			viewHolderMap.getTextView(R.id.textLocation).setText(anniversaries.getLocation());
			return convertView;
		}

		public AllAnniversaries getEntry() {
			return anniversaries;
		}

		@Override
		public int getProviderId() {
			// Read from the record rather than returned as a constant, so the card reports
			// whatever provider id the record carries.
			return anniversaries.getProviderId();
		}

		@Override
		public int getId() {
			return anniversaries.getId();
		}

		@Override
		public void onClick(Context context) {
			// Opens the profile screen with the wrapped record under Data and the string birthday
			// under types.
			Intent i = new Intent(context, ShowProfileAndSendWishes.class);
			i.putExtra("Data", getEntry());
			i.putExtra("types", "birthday");
			context.startActivity(i);
		}

		// dismiss flag 1 marks the birthday card
		@Override
		public void onDismiss(Context context) {
			// The flag is added before onDismiss is called, so onDismiss already sees the record
			// marked for this card.
			anniversaries.addDismiss(1);
			anniversaries.onDismiss(context);
		}

		@Override
		public boolean isDismiss() {
			// Reads back flag 1, the same value getItems tests before it creates a Birthday card.
			return anniversaries.isDismiss(1);
		}
		
	}
	
	/**
	 * Card created when the record's getDow day and month equal today's; it matches Birthday
	 * except for its title, the types extra wedding and dismiss flag 2.
	 */
	public static class WeddingAniversary implements ICard,Serializable{
		
		private AllAnniversaries anniversaries;
		
		public WeddingAniversary(AllAnniversaries anniversaries){
			this.anniversaries = anniversaries;
		}
		
		@Override
		public View getView(Context context, LayoutInflater inflater,
				View convertView, ViewGroup parent) {
			if(convertView == null){
				LayoutInflater mInflater = inflater;
				convertView = mInflater.inflate(R.layout.eip_all_anniversary_layout, parent, false);
			}
			ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
			viewHolderMap.getTextView(R.id.textTitleBirthdayAnniversary).setText("Anniversary");
			viewHolderMap.getTextView(R.id.textAssName).setText(Html.fromHtml(anniversaries.getEmployeeName()+" (<i>"+anniversaries.getEmployeeCode()+"</i>)"));
			viewHolderMap.getTextView(R.id.textDepartment).setText(anniversaries.getDepartment());
			viewHolderMap.getTextView(R.id.textDesignation).setText(anniversaries.getDesignation());
			viewHolderMap.getTextView(R.id.textLocation).setText(anniversaries.getLocation());
			return convertView;
		}

		public AllAnniversaries getEntry() {
			return anniversaries;
		}

		@Override
		public int getProviderId() {
			return anniversaries.getProviderId();
		}

		@Override
		public int getId() {
			return anniversaries.getId();
		}

		@Override
		public void onClick(Context context) {
			Intent i = new Intent(context, ShowProfileAndSendWishes.class);
			i.putExtra("Data", getEntry());
			i.putExtra("types", "wedding");
			context.startActivity(i);
		}

		// dismiss flag 2 marks the wedding anniversary card
		@Override
		public void onDismiss(Context context) {
			// Same add-then-notify order as Birthday.onDismiss, but with flag 2.
			anniversaries.addDismiss(2);
			anniversaries.onDismiss(context);
		}

		@Override
		public boolean isDismiss() {
			return anniversaries.isDismiss(2);	
		}
		
	}
	
	/**
	 * Card created when the record's getDoj day and month equal today's; it uses the title Service
	 * Anniversary, the types extra service and dismiss flag 4.
	 */
	public static class ServiceAniversary implements ICard,Serializable{
		
		private AllAnniversaries anniversaries;
		
		public ServiceAniversary(AllAnniversaries anniversaries) {
			this.anniversaries = anniversaries;
		}

		@Override
		public View getView(Context context, LayoutInflater inflater,
				View convertView, ViewGroup parent) {
			if(convertView == null){
				LayoutInflater mInflater = inflater;
				convertView = mInflater.inflate(R.layout.eip_all_anniversary_layout, parent, false);
			}
			ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
			viewHolderMap.getTextView(R.id.textTitleBirthdayAnniversary).setText("Service Anniversary");
			viewHolderMap.getTextView(R.id.textAssName).setText(Html.fromHtml(anniversaries.getEmployeeName()+" (<i>"+anniversaries.getEmployeeCode()+"</i>)"));
			viewHolderMap.getTextView(R.id.textDepartment).setText(anniversaries.getDepartment());
			viewHolderMap.getTextView(R.id.textDesignation).setText(anniversaries.getDesignation());
			viewHolderMap.getTextView(R.id.textLocation).setText(anniversaries.getLocation());
			return convertView;
		}

		public AllAnniversaries getEntry() {
			return anniversaries;
		}

		@Override
		public int getProviderId() {
			return anniversaries.getProviderId();
		}

		@Override
		public int getId() {
			return anniversaries.getId();
		}

		@Override
		public void onClick(Context context) {
			Intent i = new Intent(context, ShowProfileAndSendWishes.class);
			i.putExtra("Data", getEntry());
			i.putExtra("types", "service");
			context.startActivity(i);
		}

		// dismiss flag 4 marks the service anniversary card
		@Override
		public void onDismiss(Context context) {
			anniversaries.addDismiss(4);
			anniversaries.onDismiss(context);
		}

		@Override
		public boolean isDismiss() {
			return anniversaries.isDismiss(4);		
		}
		
	}

	/**
	 * Can return up to three cards for one record, one for each matching date, and returns an
	 * empty list when all three types are switched off or no record matches.
	 */
	@Override
	public List<ICard> getItems(Context context,
			DataSetHelper<WalletDatabase> helper, SQLiteDatabase database) {
		Login login = Login.getSingleton();
		
		boolean isBirthday;
		boolean isWeddingAniversary;
		boolean isServiceAniversary;
		
		{
			// Each card type is shown unless its setting exists and equals "-1". A missing key
			// means shown. Birthday uses EIP_Card_3, wedding EIP_Card_4 and service EIP_Card_10.
			String key =  "EIP_Card_3";
			// containsKey is tested first, so getSettings(key) is read only for keys that exist.
			if (login.getSettings().containsKey(key) && login.getSettings(key).equalsIgnoreCase("-1") )
				isBirthday = false;
			else isBirthday = true;
		}
		
		{
			String key =  "EIP_Card_4";
			if (login.getSettings().containsKey(key) && login.getSettings(key).equalsIgnoreCase("-1") )
				isWeddingAniversary = false;
			else isWeddingAniversary = true;
		}
		
		{
			String key =  "EIP_Card_10";
			if (login.getSettings().containsKey(key) && login.getSettings(key).equalsIgnoreCase("-1") )
				isServiceAniversary = false;
			else isServiceAniversary = true;
		}
		
		// A new EIPService is created on each call, and all active records are loaded even when
		// some card types are switched off.
		EIPService service = new EIPService(context);
		all_List  = service.getAllActiveAnniversary(helper, database);
		filter_List = new ArrayList<ICard>();
		
		// For each record the checks run in the order birthday, wedding, service, and its cards
		// appear in that order. For example, a record whose getDob and getDoj both fall on today,
		// with neither flag 1 nor flag 4 set, adds a Birthday card and then a ServiceAniversary
		// card.
		for(AllAnniversaries o : all_List){
			if(isBirthday){
				// The null check comes first, so records without this date are skipped before
				// isSameDayAndMonth is called.
				if(o.getDob()!=null && EIPHomeFragment.isSameDayAndMonth(todaysDate,o.getDob())){
					if(!o.isDismiss(1))	
					filter_List.add(new Birthday(o));
				}
			}
			
			if(isWeddingAniversary){
				if(o.getDow()!=null && EIPHomeFragment.isSameDayAndMonth(todaysDate,o.getDow())){
					if(!o.isDismiss(2))	
					filter_List.add(new WeddingAniversary(o));
				}
			}
			
			if(isServiceAniversary){
				if(o.getDoj()!=null && EIPHomeFragment.isSameDayAndMonth(todaysDate,o.getDoj())){
					if(!o.isDismiss(4))	
					filter_List.add(new ServiceAniversary(o));
				}
			}
					
		}
		return filter_List;
	}


	@Override
	public int getProviderId() {
		// Returns the constant 5, while each card reports the provider id of its own record
		// instead.
		return 5;
	}

}

/*
 * Turns the active promotion records into Promotion cards when the setting EIP_Card_8 is not -1.
 * getItems loads the records through EIPService and wraps each one whose dismiss flag 16 is not
 * set. Each card renders the shared anniversary layout titled Promotion and, on click, opens the
 * profile screen with types set to promotion. A dismissal adds flag 16 to the record and then
 * calls its onDismiss.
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
import crystal.mobilewallet.eip.service.EIPService;
import crystal.mobilewallet.fragment.ICard;
import crystal.mobilewallet.fragment.ICardProvider;
import crystal.util.ViewHolderMap;
import crystal.util.sqlite.DataSetHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PromotionProvider implements ICardProvider{
	
	/**
	 * Reset at the start of every getItems call before the setting is checked, so when the setting
	 * is -1 the result is an empty list.
	 */
	private ArrayList<ICard> filter_dismiss_List = new ArrayList<ICard>();
	private List<AllAnniversaries> all_List = new ArrayList<AllAnniversaries>();
	
	/**
	 * Card for one promotion record; its provider id is fixed at 11, the same as the provider's.
	 */
	public static class Promotion implements ICard,Serializable{
		
		private AllAnniversaries anniversaries;
		
		
		public Promotion(AllAnniversaries anniversaries) {
			this.anniversaries = anniversaries;
		}
		
		@Override
		public View getView(Context context, LayoutInflater inflater,
				View convertView, ViewGroup parent) {
			// The shared layout is inflated only when there is no recycled view, and all five text
			// fields are then overwritten.
			if(convertView == null){
				LayoutInflater mInflater = inflater;
				convertView = mInflater.inflate(R.layout.eip_all_anniversary_layout, parent, false);
			}
			ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
			viewHolderMap.getTextView(R.id.textTitleBirthdayAnniversary).setText("Promotion");
			String formattedMsg = anniversaries.getEmployeeCode();
			viewHolderMap.getTextView(R.id.textAssName).setText(Html.fromHtml(anniversaries.getEmployeeName()+" (<i>"+formattedMsg+"</i>)"));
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
			return 11;
		}

		@Override
		public int getId() {
			return anniversaries.getId();
		}

		@Override
		public void onClick(Context context) {
			Intent i = new Intent(context, ShowProfileAndSendWishes.class);
			i.putExtra("Data", getEntry());
			i.putExtra("types", "promotion");	
			context.startActivity(i);
		}

		// dismiss flag 16 marks the promotion card
		@Override
		public void onDismiss(Context context) {
			// Uses flag 16, the value getItems tests, and sets it before onDismiss runs on the
			// record.
			anniversaries.addDismiss(16);		
			anniversaries.onDismiss(context);
		}

		@Override
		public boolean isDismiss() {
			// Always false; whether a promotion is shown is decided in getItems by isDismiss(16)
			// on the record.
			return false;		
		}
	}

	@Override
	public List<ICard> getItems(Context context,
			DataSetHelper<WalletDatabase> helper, SQLiteDatabase database) {
		
		Login login = Login.getSingleton();
		boolean isAllowed; 
		String key =  "EIP_Card_8";
		if (login.getSettings().containsKey(key) && login.getSettings(key).equalsIgnoreCase("-1") )
			isAllowed = false;
		else isAllowed = true;
		
		filter_dismiss_List = new ArrayList<ICard>();
		if (isAllowed) {
			EIPService service = new EIPService(context);
			// Records are wrapped one at a time, so the result never holds more cards than there
			// are active promotions.
			all_List  = service.getActivePromotions(helper,database);
			for(AllAnniversaries o : all_List){
				if(!o.isDismiss(16)){
					filter_dismiss_List.add(new Promotion(o));
				}
			}
			return filter_dismiss_List;
		 }
		return (List)filter_dismiss_List;		
	}

	@Override
	public int getProviderId() {
		return 11;
	}

}

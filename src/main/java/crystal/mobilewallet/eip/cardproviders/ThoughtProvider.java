/*
 * Supplies the active thoughts that are not marked dismissed as cards, unless the setting
 * EIP_Card_6 equals -1.
 */
package crystal.mobilewallet.eip.cardproviders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.eip.beans.Thought;
import crystal.mobilewallet.eip.service.EIPService;
import crystal.mobilewallet.fragment.ICard;
import crystal.mobilewallet.fragment.ICardProvider;
import crystal.util.sqlite.DataSetHelper;

import java.util.ArrayList;
import java.util.List;

public class ThoughtProvider implements ICardProvider {

	private ArrayList<Object> filter_dismiss_List = new ArrayList<Object>();
	private ArrayList<Object> all_List = new ArrayList<Object>();
	
	@Override
	public List<ICard> getItems(Context context,
			DataSetHelper<WalletDatabase> helper, SQLiteDatabase database) {
		
		Login login = Login.getSingleton();
		boolean isAllowed; 
		// The key is fixed at EIP_Card_6 and is separate from the provider id 4.
		String key =  "EIP_Card_6";
		if (login.getSettings().containsKey(key) && login.getSettings(key).equalsIgnoreCase("-1") )
			isAllowed = false;
		else isAllowed = true;
		// Cleared before the check, so a switched-off card type returns an empty list.
		filter_dismiss_List = new ArrayList<Object>();
		
		if (isAllowed) {
			EIPService service = new EIPService(context);
			all_List  = (ArrayList) service.getActiveThought(helper,database);
			for(Object o : all_List){
				// Each Thought is returned as its own card, and those whose isDismiss is true are
				// left out.
				if(!((Thought) o).isDismiss()){
					filter_dismiss_List.add(o);
				}
			}
			return (List)filter_dismiss_List;
			}
		return (List)filter_dismiss_List;
	}

	@Override
	public int getProviderId() {
		return 4;
	}

}

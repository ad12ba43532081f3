/*
 * Supplies approved permission and on-duty entries as cards: it fetches them through a
 * PermissionOnDutyService, sorts them by entry date and returns a second list holding the sorted
 * entries.
 */
package crystal.mobilewallet.olms.cardproviders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.fragment.ICard;
import crystal.mobilewallet.fragment.ICardProvider;
import crystal.mobilewallet.olms.beans.MyPermissionOnDuty;
import crystal.mobilewallet.olms.service.PermissionOnDutyService;
import crystal.util.sqlite.DataSetHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PermissionOndutyProvider implements ICardProvider{

	/**
	 * all_list receives and sorts the service results; temp_list is the separate list that is
	 * returned, holding the same entry objects.
	 */
	List<MyPermissionOnDuty> all_list=new ArrayList<MyPermissionOnDuty>();
	List<MyPermissionOnDuty> temp_list=new ArrayList<MyPermissionOnDuty>();
	@Override
	public List<ICard> getItems(Context context,
			DataSetHelper<WalletDatabase> dataSet, SQLiteDatabase db) {
		
		PermissionOnDutyService service=new PermissionOnDutyService(context);
		all_list.addAll(service.getPODApproved(dataSet,db));
		// Sorts ascending by entry date; the sort is stable, so equal dates keep the service's
		// order. A null entry date on the left side of a comparison throws NullPointerException.
		Collections.sort(all_list, new Comparator<MyPermissionOnDuty>() {
			@Override
			public int compare(MyPermissionOnDuty lhs, MyPermissionOnDuty rhs) {
				return lhs.getEntryDate().compareTo(rhs.getEntryDate());
			}
		});
		temp_list.addAll(all_list);
		
		
		return (List)temp_list;
	}

	@Override
	public int getProviderId() {
	
		return 6;
	}

}

/*
 * Supplies approved deviation requests as cards: it fetches them through a DeviationService, sorts
 * them by deviation date and returns a second list holding the sorted requests.
 */
package crystal.mobilewallet.olms.cardproviders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.fragment.ICard;
import crystal.mobilewallet.fragment.ICardProvider;
import crystal.mobilewallet.olms.beans.MyDeviationRequest;
import crystal.mobilewallet.olms.service.DeviationService;
import crystal.util.sqlite.DataSetHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviationRequestProvider implements ICardProvider{

	/**
	 * all_list receives and sorts the service results; temp_list is the separate list that is
	 * returned, holding the same request objects.
	 */
	ArrayList<MyDeviationRequest> all_list=new ArrayList<MyDeviationRequest>();
	ArrayList<MyDeviationRequest> temp_list=new ArrayList<MyDeviationRequest>();
	@Override
	public List<ICard> getItems(Context context,
			DataSetHelper<WalletDatabase> dataSet, SQLiteDatabase db) {

		DeviationService service=new DeviationService(context);
		all_list.addAll(service.getDeviationApproved(dataSet,db));
		// Sorts ascending by deviation date. Collections.sort is stable, so requests with equal
		// dates keep the service's order. A request whose date is null throws NullPointerException
		// when it is on the left of a comparison.
		Collections.sort(all_list, new Comparator<MyDeviationRequest>() {
			@Override
			public int compare(MyDeviationRequest lhs, MyDeviationRequest rhs) {
				return lhs.getDeviationDate().compareTo(rhs.getDeviationDate());
			}
		});
		temp_list.addAll(all_list);
		
		return (List)temp_list;
	}

	@Override
	public int getProviderId() {
	
		return 12;
	}
	
}

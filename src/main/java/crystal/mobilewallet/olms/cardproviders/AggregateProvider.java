/*
 * Supplies aggregate-data cards by asking an AggregateDataService for its card items from the
 * given data set and database, then handing them back as cards.
 */
package crystal.mobilewallet.olms.cardproviders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.fragment.ICard;
import crystal.mobilewallet.fragment.ICardProvider;
import crystal.mobilewallet.olms.beans.MyAggregateData;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.util.sqlite.DataSetHelper;

import java.util.ArrayList;
import java.util.List;

public class AggregateProvider implements ICardProvider{

	@Override
	public List<ICard> getItems(Context context, DataSetHelper<WalletDatabase> dataSet, SQLiteDatabase db) {

		AggregateDataService service= new AggregateDataService(context);
		
		// Raw casts pass the service result straight through as a card list without copying; the
		// result must really be an ArrayList or the cast throws ClassCastException.
		ArrayList<MyAggregateData> aggr = (ArrayList)service.getCardItems(dataSet,db);
		
		return (ArrayList)(aggr);
	}

	@Override
	public int getProviderId() {
		return 8;
	}
	
}

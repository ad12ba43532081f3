package crystal.mobilewallet.fragment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import crystal.mobilewallet.beans.WalletDatabase;
import crystal.util.sqlite.DataSetHelper;

import java.util.List;

/**
 * Reads the cards of one kind from the local database. The dashboard passes an open dataset and
 * database and closes them itself.
 */
public interface ICardProvider {
	List<ICard> getItems(Context context, DataSetHelper<WalletDatabase> dataSet, SQLiteDatabase db);

	int getProviderId();
}

/*
 * Supplies approved leave requests as cards: it fetches them through a LeaveRequestService, sorts
 * them by from date and returns a second list holding the sorted requests.
 */
package crystal.mobilewallet.olms.cardproviders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.fragment.ICard;
import crystal.mobilewallet.fragment.ICardProvider;
import crystal.mobilewallet.olms.beans.MyLeaveRequest;
import crystal.mobilewallet.olms.service.LeaveRequestService;
import crystal.util.sqlite.DataSetHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LeaveRequestProvider implements ICardProvider {

	/**
	 * all_list receives and sorts the service results; temp_list is the separate list that is
	 * returned, holding the same request objects.
	 */
	ArrayList<MyLeaveRequest> all_list=new ArrayList<MyLeaveRequest>();
	ArrayList<MyLeaveRequest> temp_list=new ArrayList<MyLeaveRequest>();
	@Override
	public List<ICard> getItems(Context context,
			DataSetHelper<WalletDatabase> dataSet, SQLiteDatabase db) {

		LeaveRequestService service= new LeaveRequestService(context);
		all_list.addAll(service.getLeaveApproved(dataSet,db));
		// Sorts ascending by from date; the sort is stable, so equal dates keep the service's
		// order. A null from date on the left side of a comparison throws NullPointerException.
		Collections.sort(all_list,new Comparator<MyLeaveRequest>() {
			@Override
			public int compare(MyLeaveRequest lhs, MyLeaveRequest rhs) {
				return lhs.getFromDate().compareTo(rhs.getFromDate());
			}
		});
		temp_list.addAll(all_list);
		return (List)temp_list;
	}

	@Override
	public int getProviderId() {
		
		return 7;
	}

}

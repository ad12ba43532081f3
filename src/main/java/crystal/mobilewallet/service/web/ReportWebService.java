/*
 * Sends day report queries to the "Report" service, whose name getServiceName returns as a
 * literal. Both methods fill a JsonWebObject with a formatted date and attribute name and value
 * pairs, then pass it to the inherited callMethod, with the reply going to the caller's listener.
 */
package crystal.mobilewallet.service.web;

import android.content.Context;

import crystal.util.Constants;
import crystal.webservice.JsonWebObject;
import crystal.webservice.RequestCompletedListener;

import java.util.Date;

public class ReportWebService extends WalletWebService{

	public static final String METHOD_GET_DAY_SUMMARY = "GetDaySummary";
	public static final String METHOD_GET_DAY_AGGREGATE_DATA = "GetDayAggregateData";


	public ReportWebService(Context context) {
		super(context);
	}

	@Override
	public String getServiceName() {
		return "Report";
	}
	
	/**
	 * Only the first attribute carries a value, and the second is sent by name alone.
	 */
	public void GetDaySummary(Date date, String firstAttributeName,
			String firstAttributeValue, String secondAttributeName,
			RequestCompletedListener listener) {
		JsonWebObject json = new JsonWebObject();
		try {
			json.put("Date", Constants.DATE_FORMAT.format(date));
			json.put("FirstAttributeName", firstAttributeName);
			json.put("FirstAttributeValue", firstAttributeValue);
			json.put("SecondAttributeName", secondAttributeName);
		} catch (Exception e) {
		}
		callMethod(METHOD_GET_DAY_SUMMARY, 0, json, true, listener);
	}
	
	public void GetDayAggregateData(Date date, String Query, int Offset,
			int Count, String firstAttributeName, String firstAttributeValue,
			String secondAttributeName, String secondAttributeValue,
			RequestCompletedListener listener) {
		JsonWebObject json = new JsonWebObject();
		try {
			json.put("Date", Constants.DATE_FORMAT.format(date));
			json.put("FirstAttributeName", firstAttributeName);
			json.put("FirstAttributeValue", firstAttributeValue);
			json.put("SecondAttributeName", secondAttributeName);
			json.put("SecondAttributeValue", secondAttributeValue);
			// Query is put as given, next to the attribute pairs.
			json.put("Query", Query);
			// The paging numbers go as decimal strings, so Offset 20 and Count 10 become "20" and
			// "10".
			json.put("Offset", Integer.toString(Offset));
			json.put("Count", Integer.toString(Count));
		} catch (Exception e) {
		}

		callMethod(METHOD_GET_DAY_AGGREGATE_DATA, 0, json, true, listener);
	}

}

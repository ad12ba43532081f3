/*
 * Wraps two report requests to the server and turns each raw completion callback into a typed
 * IRequestListener result. Each method builds a new ReportWebService from the stored Context and
 * passes it an anonymous RequestCompletedListener. A reply counts as success only when the status
 * is HTTP 200 and the payload is non-null. The payload is then cast to the expected type and
 * handed on; any other reply sends the status- and header-derived message to onRequestFailed.
 * Neither method returns a value, so results reach the caller only through the listener.
 */
package crystal.mobilewallet.service;

import android.content.Context;

import crystal.mobilewallet.olms.beans.DaySummary;
import crystal.mobilewallet.olms.beans.EmployeeAggregateData;
import crystal.mobilewallet.service.web.ReportWebService;
import crystal.webservice.IRequestListener;
import crystal.webservice.RequestCompletedListener;
import crystal.webservice.service.ServiceHelper;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class ReportService
{
	private Context context;
	public ReportService(Context context)
	{
		this.context = context;
	}
	
	public void getDaySummary(Date date, String firstAttributeName, String firstAttributeValue, String secondAttributeName, final IRequestListener<DaySummary> listener)
	{
		ReportWebService service = new ReportWebService(context);
		service.GetDaySummary(date, firstAttributeName, firstAttributeValue, secondAttributeName, new RequestCompletedListener()
		{
			@Override
			public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header[] Headers)
			{
				// The message is built before the status test so the failure branch can report it;
				// on success it goes unused.
				String Message = ServiceHelper.getMessage(StatusCode, Headers);
				// A 200 reply with null Data is treated as a failure, so listeners never receive a
				// null summary.
				if(StatusCode == HttpStatus.SC_OK && Data != null)
				{
					DaySummary summary = (DaySummary) Data;
					listener.onRequestCompleted(summary);
				}
				else
					listener.onRequestFailed(Message);
			}
		});
	}
	
	public void GetDayAggregateData(Date date, String Query, int Offset, int Count, String firstAttributeName, String firstAttributeValue, String secondAttributeName, String secondAttributeValue, final IRequestListener<List<EmployeeAggregateData>> listener)
	{
		ReportWebService service = new ReportWebService(context);
		service.GetDayAggregateData(date, Query, Offset, Count, firstAttributeName, firstAttributeValue, secondAttributeName, secondAttributeValue, new RequestCompletedListener()
		{
			@Override
			public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header[] Headers)
			{
				String Message = ServiceHelper.getMessage(StatusCode, Headers);
				if(StatusCode == HttpStatus.SC_OK && Data != null)
				{
					// The cast is unchecked because of type erasure: a list holding other element
					// types passes here and fails only when an element is read.
					@SuppressWarnings("unchecked")
					List<EmployeeAggregateData> aggregateData = (List<EmployeeAggregateData>) Data;
					listener.onRequestCompleted(aggregateData);
				}
				else
					listener.onRequestFailed(Message);
			}
		});
		
	}
}

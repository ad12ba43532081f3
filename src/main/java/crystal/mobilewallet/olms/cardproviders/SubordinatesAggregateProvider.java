/*
 * Acts as both the provider and its own single card, listing subordinates' attendance for the day.
 * getItems loads the subordinate records and looks up each employee into a map keyed by employee
 * id. If there are any records, it returns a list holding only this object. getView then reads
 * those two fields, so it relies on getItems having run first on the same instance.
 */
package crystal.mobilewallet.olms.cardproviders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.fragment.ICard;
import crystal.mobilewallet.fragment.ICardProvider;
import crystal.mobilewallet.olms.beans.SubordinatesAggregateData;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.service.EmployeeService;
import crystal.util.CollectionUtil;
import crystal.util.Constants;
import crystal.util.ViewHolderMap;
import crystal.util.sqlite.DataSetHelper;
import crystal.util.sqlite.TableHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubordinatesAggregateProvider implements ICardProvider, ICard{
	/**
	 * Maps employee id to the looked-up subordinate; a lookup that returned null is stored as
	 * null, and getView then shows blank name and code.
	 */
	private SparseArray<MySubordinates> employees;
	private ArrayList<SubordinatesAggregateData> list;
	@Override
	public List<ICard> getItems(Context context, DataSetHelper<WalletDatabase> dataSet, SQLiteDatabase db) {
		
		AggregateDataService service = new AggregateDataService(context);
		
		list = (ArrayList)service.getSubordinatesDeviation(dataSet,db);
		
		// With no records, no card is offered and employees is left as it was.
		if(list.size() != 0) {
			
			employees = new SparseArray<MySubordinates>();
			
			EmployeeService employeeService = new EmployeeService(context);
			
			TableHelper<MySubordinates> table = dataSet.getTableHelper(MySubordinates.class);
	
			// A repeated employee id simply overwrites the same map key with the same lookup.
			for(SubordinatesAggregateData item: list) {
				MySubordinates employee = employeeService.getSubordinatesEmployee(table, db, item.getEmployeeId());
				
				employees.put(item.getEmployeeId(), employee);
			}
		
			// The provider returns itself as the only card, so the rendered view uses the list and
			// employees held by this instance.
			return CollectionUtil.getList(new ICard[]{this});
		
		}
		else
			return new ArrayList<ICard>();
	}

	@Override
	public int getProviderId() {
		return 9;
	}

	@Override
	public View getView(Context context, LayoutInflater inflater,
			View convertView, ViewGroup parent) {
		
		
		// Rows are built only when a fresh view is inflated; a recycled convertView comes back
		// unchanged, with its earlier date and rows.
		if(convertView == null) {
			
			convertView = inflater.inflate(R.layout.sub_aggregate_card_layout, parent, false);
			
			ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
			
			// The card date is the device's current date when the view is inflated, not a date
			// taken from the records.
			String entrydate = Constants.MMM_DD_YYYY.format(new Date());
			
			viewHolderMap.getTextView(R.id.textDate).setText(entrydate);
			
			ViewGroup group = (ViewGroup)viewHolderMap.getView(R.id.layoutEmployees);
			
			for(SubordinatesAggregateData data: list){
				
				// The row is inflated with the group as layout parent but not attached, and is
				// added explicitly below.
				View view = inflater.inflate(R.layout.olms_subordinates_card_item, group, false);
				// Single-shift rows show the first matching status only: first-half leave, then a
				// missing in-punch, then lateness. If none of these applies, the description stays
				// empty.
				if(!data.isDualShift()){
					MySubordinates employee = employees.get(data.getEmployeeId());
					
					
					if(employee != null) {
					
						// Name and code are set only when non-empty, otherwise the row keeps the
						// layout's own text.
						if(employee.getEmployeeName()!= null && employee.getEmployeeName().length() > 0)
							((TextView) view.findViewById(R.id.textEmployeeName)).setText(employee.getEmployeeName());
						
						if(employee.getUsername() != null && employee.getUsername().length() > 0) 
							((TextView) view.findViewById(R.id.textEmployeeCode)).setText("("+employee.getUsername()+")");
					
					}
					else {
						((TextView) view.findViewById(R.id.textEmployeeName)).setText("");
						((TextView) view.findViewById(R.id.textEmployeeCode)).setText("");
					}
					
					String description="";
					if(data.isHasLeaveFH()){
						description=" <b>Absent In First Half </b>";
					}
					else if(data.getFirstInPunch() == null){
						description="<b>No In Punch</b>";
					}
					else if(data.getLate() != null){

						description=" <b>Late by "+Constants.HH_MM_24_HOURS.format(data.getLate())+"</b>";
					}
					((TextView) view.findViewById(R.id.textdescription)).setText(Html.fromHtml(description));
					((TextView) view.findViewById(R.id.textdescription)).setTextColor(Color.RED);
				
					group.addView(view);
				}
				else{
					MySubordinates employee = employees.get(data.getEmployeeId());
					if(employee != null) {
						
						if(employee.getEmployeeName()!= null && employee.getEmployeeName().length() > 0)
							((TextView) view.findViewById(R.id.textEmployeeName)).setText(employee.getEmployeeName());
						
						if(employee.getUsername() != null && employee.getUsername().length() > 0) 
							((TextView) view.findViewById(R.id.textEmployeeCode)).setText("("+employee.getUsername()+")");
					
					}
					else {
						((TextView) view.findViewById(R.id.textEmployeeName)).setText("");
						((TextView) view.findViewById(R.id.textEmployeeCode)).setText("");
					}
					
					String description="";
					String Firsthalf="";
					String secondhalf="";
					if(data.isHasLeaveFH()){
						Firsthalf="<font color=\"#FF0000\"><b>Absent</b>";
					}
					else if(data.getFHPunchIn()==null){
						Firsthalf="<font color=\"#FF0000\"><b>No In Punch </b></font>";
					}
					else if(data.getFHLate()!=null){
						Firsthalf="<font color=\"#FF0000\"><b>Late by "+Constants.HH_MM_24_HOURS.format(data.getFHLate())+"</b></font>";
					}
					else{
						Firsthalf="<font color=\"#049e25\"><b>"+"Present"+"</b></font>";
					}
					if(data.isHasLeaveSH()){
						secondhalf="<font color=\"#FF0000\"><b>Absent</b></font>";
					}
					else if(data.getSHPunchIn()==null){
						secondhalf="<font color=\"#FF0000\"><b>No In Punch </b></font>";
					}
					else if(data.getSHLate()!=null){
						secondhalf="<font color=\"#FF0000\"><b>Late by "+Constants.HH_MM_24_HOURS.format(data.getSHLate())+"</b></font>";
					}
					else{
						secondhalf="<font color=\"#049e25\"><b>Present</b></font>";
					}
					
					// The two half statuses are joined with a line break, so each renders on its
					// own line.
					description=Firsthalf+"<br />"+secondhalf;
				((TextView) view.findViewById(R.id.textdescription)).setText(Html.fromHtml(description));
				group.addView(view);
			}
			}
		
			return convertView;

		}
		
		return convertView;
	}

	@Override
	public int getId() {
	
		// Returns the same value, 9, as getProviderId.
		return 9;
	}

	@Override
	public boolean isDismiss() {
		
		// The card reports that it cannot be dismissed, and onDismiss and onClick below do
		// nothing.
		return false;
	}

	@Override
	public void onDismiss(Context context) {
		
	}

	@Override
	public void onClick(Context context) {
		
	}

}

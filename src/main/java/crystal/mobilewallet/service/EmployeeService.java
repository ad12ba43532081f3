/*
 * Gives screens access to employee data from two sources: locally stored profile and subordinate
 * tables, and remote CommonService queries. The local getters read the whole table and pass the
 * rows to the listener before returning, while the remote methods return at once and report later
 * through the listener. Each remote callback treats status 200 with non-null data as success and
 * casts the data to the listener's type; any other outcome sends the message built by
 * ServiceHelper.getMessage from the status and headers to onRequestFailed. Sync helpers and table
 * helpers are created anew on each call, so the service itself holds only the context.
 */
package crystal.mobilewallet.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import crystal.mobilewallet.beans.Employee;
import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.olms.beans.EmployeeAggregateData;
import crystal.mobilewallet.olms.beans.HRPresentAbsentCount;
import crystal.mobilewallet.olms.beans.MyProfile;
import crystal.mobilewallet.service.web.CommonService;
import crystal.util.sqlite.DataSetHelper;
import crystal.util.sqlite.TableHelper;
import crystal.webservice.IRequestListener;
import crystal.webservice.RequestCompletedListener;
import crystal.webservice.service.FromDateSyncHelper;
import crystal.webservice.service.ServiceHelper;
import crystal.webservice.service.SyncHelper;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class EmployeeService {
    /**
     * Held for building table helpers, sync helpers and CommonService instances.
     */
    private Context context;
    public EmployeeService(Context context) {
        this.context = context;
    }

    /**
     * Builds a fresh sync helper just to read its stored date.
     */
    public Date getMyProfileLastSync() {
        return getMyProfileSyncHelper().getLastSync();
    }

    public Date getSubordinatesLastSync() {
        return getSubordinateSyncHelper().getLastSync();
    }

    public TableHelper<MyProfile> getMyProfileDatabase(){
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, MyProfile.class);
    }

    /**
     * Uses a from-date helper for the "SyncMyProfile" operation, while subordinates use a plain
     * SyncHelper for "SyncMySubordinates".
     */
    public FromDateSyncHelper<MyProfile> getMyProfileSyncHelper() {
        return new FromDateSyncHelper<MyProfile>(context, CommonService.class, "SyncMyProfile", MyProfile.class);
    }

    /**
     * The refresh flag is ignored; the listener always receives the stored rows synchronously and
     * the method always returns false.
     */
    public boolean getMyProfile(boolean refresh, IRequestListener<List<MyProfile>> listener) {
        TableHelper<MyProfile> table = getMyProfileDatabase();

        List<MyProfile> data = table.getList(null, null, null, null);
        listener.onRequestCompleted(data);
        return false;
    }

    public TableHelper<MySubordinates> getSubordinateDatabase(){
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, MySubordinates.class);
    }

    public SyncHelper<MySubordinates> getSubordinateSyncHelper() {
        return new SyncHelper<MySubordinates>(context, CommonService.class, "SyncMySubordinates", MySubordinates.class);
    }

    public void SearchEmployee(String Query, int Offset, int Count, boolean onlyManager, String filter, final IRequestListener<List<Employee>> listener) {
        // Each request gets its own CommonService; the listener is final so the anonymous callback
        // can reach it.
        CommonService service = new CommonService(context);
        service.SearchEmployee(Query, Offset, Count, onlyManager, filter, new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header[] Headers) {
                String Message = ServiceHelper.getMessage(StatusCode, Headers);

                // A 200 response with null data is still reported as a failure.
                if (StatusCode == 200 && Data != null) {
                    List<Employee> array = (List<Employee>) Data;
                    listener.onRequestCompleted(array);
                } else
                    listener.onRequestFailed(Message);
            }
        });
    }

    /**
     * The date and paging values are forwarded unchanged to GetEmpAggregateData.
     */
    public void GetEmployeeAggregateData(Date date, String Query, int Offset, int Count, final IRequestListener<List<EmployeeAggregateData>> listener) {
        CommonService service = new CommonService(context);
        service.GetEmpAggregateData(date, Query, Offset, Count, new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header[] Headers) {
                String Message = ServiceHelper.getMessage(StatusCode, Headers);

                if (StatusCode == 200 && Data != null) {
                    List<EmployeeAggregateData> array = (List<EmployeeAggregateData>) Data;
                    listener.onRequestCompleted(array);
                } else
                    listener.onRequestFailed(Message);
            }
        });
    }

    public void getEmployeeProfile(String employeeCode, final IRequestListener<List<MyProfile>> listener) {
        CommonService service = new CommonService(context);
        service.GetEmpProfile(employeeCode, new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header[] Headers) {
                String Message = ServiceHelper.getMessage(StatusCode, Headers);

                if (StatusCode == 200 && Data != null) {
                    List<MyProfile> array = (List<MyProfile>) Data;
                    listener.onRequestCompleted(array);
                } else
                    listener.onRequestFailed(Message);
            }
        });
    }

    /**
     * Unlike the other remote calls, success delivers a single object rather than a list.
     */
    public void getHRPresentAbsentCount(Date date, final IRequestListener<HRPresentAbsentCount> listener) {
        CommonService service = new CommonService(context);
        service.GetHRPresentAbsentCount(date, new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header[] Headers) {
                String Message = ServiceHelper.getMessage(StatusCode, Headers);

                if (StatusCode == 200 && Data != null) {
                    HRPresentAbsentCount array = (HRPresentAbsentCount) Data;

                    listener.onRequestCompleted(array);
                } else
                    listener.onRequestFailed(Message);

            }
        });
    }

    /**
     * Same pattern as getMyProfile, except that "username" is passed as the third argument to
     * getList; refresh is ignored and false is returned.
     */
    public boolean getMySubordinates(boolean refresh, IRequestListener<List<MySubordinates>> listener) {
        TableHelper<MySubordinates> table = getSubordinateDatabase();
        List<MySubordinates> data_subordinate=table.getList(null,null,"username",null);
        listener.onRequestCompleted(data_subordinate);
        return false;
    }

    /**
     * The caller supplies both the table helper and the open database; any exception from the
     * lookup is swallowed and gives null, which a caller cannot tell apart from a missing row.
     */
    public MySubordinates getSubordinatesEmployee(TableHelper<MySubordinates> table,SQLiteDatabase db,int employee_id){
        MySubordinates subordinates = null;
        try {
            subordinates = table.getItem(db, employee_id);
        }catch (Exception ex){

        }
        return subordinates;
    }
}

/*
 * Manages the wallet's local SQLite data set and offers two per-year payslip totals read from it.
 * Each query method builds its own DataSetHelper from the stored Context, gets the PaySlip table
 * helper and a readable database, runs one GROUP BY query and maps the cursor to PaySlip beans. It
 * then closes the database and the helper in finally. No connection is kept between calls, so the
 * two methods can be called in any order.
 */
package crystal.mobilewallet.beans;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import crystal.mobilewallet.eip.beans.AllAnniversaries;
import crystal.mobilewallet.eip.beans.Announcement;
import crystal.mobilewallet.eip.beans.BuySell;
import crystal.mobilewallet.eip.beans.Event;
import crystal.mobilewallet.eip.beans.JobOpening;
import crystal.mobilewallet.eip.beans.Magazine;
import crystal.mobilewallet.eip.beans.PaySlip;
import crystal.mobilewallet.eip.beans.Policy;
import crystal.mobilewallet.eip.beans.Polling;
import crystal.mobilewallet.eip.beans.Thought;
import crystal.mobilewallet.olms.beans.LeaveType;
import crystal.mobilewallet.olms.beans.MyAggregateData;
import crystal.mobilewallet.olms.beans.MyDeviationRequest;
import crystal.mobilewallet.olms.beans.MyLeaveRequest;
import crystal.mobilewallet.olms.beans.MyOverTime;
import crystal.mobilewallet.olms.beans.MyPermissionOnDuty;
import crystal.mobilewallet.olms.beans.MyProfile;
import crystal.mobilewallet.olms.beans.MyTimeLog;
import crystal.mobilewallet.olms.beans.SubordinatesAggregateData;
import crystal.mobilewallet.olms.beans.SubordinatesDeviationRequest;
import crystal.mobilewallet.olms.beans.SubordinatesLeaveRequest;
import crystal.mobilewallet.olms.beans.SubordinatesPermissionOnDuty;
import crystal.util.sqlite.DataSetHelper;
import crystal.util.sqlite.TableHelper;
import crystal.util.sqlite.annotations.DataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The database file name and schema version are given by this annotation, and getHelper passes
 * this class to DataSetHelper.createDataSet.
 */
@DataSet(name = "Wallet.db", version = 15)
public class WalletDatabase {
    /**
     * Holds 25 bean classes, some written fully qualified though they are also imported. The field
     * is final but the array's elements can still be replaced.
     */
    public static final Class<?>[] TABLES = new Class<?>[] {
        Company.class,
        MyAggregateData.class,
        LeaveType.class,
        MyLeaveRequest.class,
        MyPermissionOnDuty.class,
        MyTimeLog.class,
        MyOverTime.class,
        MyProfile.class,
        crystal.mobilewallet.olms.beans.SubordinatesLeaveRequest.class,
        MySubordinates.class,
        crystal.mobilewallet.olms.beans.SubordinatesPermissionOnDuty.class,
        crystal.mobilewallet.eip.beans.Announcement.class,
        crystal.mobilewallet.eip.beans.BuySell.class,
        crystal.mobilewallet.eip.beans.Event.class,
        crystal.mobilewallet.eip.beans.JobOpening.class,
        crystal.mobilewallet.eip.beans.Polling.class,
        crystal.mobilewallet.eip.beans.Thought.class,
        AllAnniversaries.class,
        PaySlip.class,
        Policy.class,
        crystal.mobilewallet.eip.beans.Magazine.class,
        SubordinatesAggregateData.class,
        SubordinatesDeviationRequest.class,
        MyDeviationRequest.class,
        VirtualPunch.class,
     };

    /**
     * Set by the constructor and used on each call to getHelper, so the query methods need it to
     * be non-null.
     */
    private Context context;

    public static DataSetHelper<WalletDatabase> getHelper(Context context) {
        return DataSetHelper.createDataSet(context, WalletDatabase.class);
    }

    public WalletDatabase(Context context) {
        this.context = context;
    }


    public List<PaySlip> getTotalPFYearwise() {
        SQLiteDatabase db = null;
        DataSetHelper<WalletDatabase> dataSet = null;
        try {
            dataSet = WalletDatabase.getHelper(context);
            TableHelper<PaySlip> payslipYearTable = dataSet.getTableHelper(PaySlip.class);
            db = dataSet.getReadableDatabase();
            // SUM is aliased to totalPF so the result column carries the PaySlip field name for
            // getList to fill. For example, totalPF rows of 100 and 200 in one payYear and 50 in
            // another give two beans, holding 300 and 50.
            String sql = "Select  payYear,SUM(totalPF) as totalPF From PaySlip GROUP BY payYear";
            Cursor c = dataSet.rawQuery(db, sql, null);
            // The list is built here, before finally closes db and dataSet, because the cursor
            // reads from that still-open database.
            return payslipYearTable.getList(c);
        } catch (Exception e) {
            // Any failure yields an empty list, the same result as a table with no payslips.
            return new ArrayList<>();
        } finally {
            // Both are null-checked because an exception can occur before either one is assigned.
            if (db != null) {
                db.close();
            }
            if (dataSet != null) {
                dataSet.close();
            }
        }
    }

    /**
     * Follows the same flow as getTotalPFYearwise, but sums netPay per payYear instead of totalPF.
     */
    public List<PaySlip> getNetpayYearwise() {
        SQLiteDatabase db = null;
        DataSetHelper<WalletDatabase> dataSet = null;
        try {
            dataSet = WalletDatabase.getHelper(context);
            TableHelper<PaySlip> payslipYearTable = dataSet.getTableHelper(PaySlip.class);
            db = dataSet.getReadableDatabase();
            // The netPay alias lets getList put each year's sum into the PaySlip netPay field.
            // Only payYear and that sum are selected.
            String sql = "Select  payYear,SUM(netPay) as netPay From PaySlip GROUP BY payYear";
            Cursor c = dataSet.rawQuery(db, sql, null);
            return payslipYearTable.getList(c);
        } catch (Exception e) {
            return new ArrayList<>();
        } finally {
            if (db != null) {
                db.close();
            }
            if (dataSet != null) {
                dataSet.close();
            }
        }
    }

}

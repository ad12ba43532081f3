/*
 * Shows today's attendance summary for HR: present and absent counts, plus a paged, searchable
 * list of associates with a coloured status on each row. Once the activity exists, the views are
 * bound, a progress dialog is shown and the counts are requested for the date set in the
 * constructor. The SearchAdapter is built and attached only when a non-null count arrives, and
 * from then on it loads employee data in pages of ten. Editing the search box clears the list and
 * restarts paging, and the first page for each search text is kept in cacheMap. Tapping a row
 * opens HRReportFragment for that employee, and the help menu item shows a legend that uses the
 * same colours as the status text.
 */
package crystal.mobilewallet.olms.fragment.hr;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.adapter.EndlessAdapter;

import crystal.base.Fragment;
import crystal.mobilewallet.BaseActivity;
import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.Employee;
import crystal.mobilewallet.olms.beans.EmployeeAggregateData;
import crystal.mobilewallet.olms.beans.HRPresentAbsentCount;
import crystal.mobilewallet.service.EmployeeService;
import crystal.mobilewallet.util.LegendAdapter;
import crystal.util.Constants;
import crystal.util.DateTimeHelper;
import crystal.util.ViewHolderMap;
import crystal.webservice.IRequestListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HRTodaysSummaryFragment extends Fragment implements IRequestListener<HRPresentAbsentCount>,
        TextWatcher, AdapterView.OnItemClickListener {

    protected View view;
    protected EmployeeService service;

    private TextView present, absent;
    protected AutoCompleteTextView editEmployee;
    private View layoutSearch, layoutEmployeeList, layoutAttendance;

    protected ListView list;
    protected SearchAdapter adapter;
    /**
     * Rows shown by Adapter. SearchAdapter appends each page here, the list's size sets the offset
     * of the next request, and afterTextChanged empties it.
     */
    protected ArrayList<EmployeeAggregateData> employeeList = new ArrayList<EmployeeAggregateData>();
    /**
     * First page of results for each normalized search text. Later pages are never stored, and
     * nothing in this class removes an entry, so repeating a search shows the first page that was
     * fetched earlier for that text.
     */
    protected HashMap<String, List<EmployeeAggregateData>> cacheMap = new HashMap<String, List<EmployeeAggregateData>>();
    /**
     * Current normalized search text. It starts empty, so the first load asks for the unfiltered
     * list.
     */
    protected String search = "";

    private List<EmployeeAggregateData> data;
    /**
     * Day used both for the counts request and for the employee pages. The constructor sets it to
     * today.
     */
    protected Date date;
    private ProgressDialog progressDialog;
    private HRPresentAbsentCount preAbsData;

    public HRTodaysSummaryFragment() {
        date = DateTimeHelper.getTodayDate();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new service is made on each onCreate, and it uses the activity as its context.
        service = new EmployeeService(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.hr_today_summary, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must run before the hint is set and before the counts callback writes into present
        // and absent.
        setUpViews();
        editEmployee.setHint("Associate Name/Code");
        // An existing dialog is reused, so a second pass through this method does not stack a
        // second dialog.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), null,
                    "Loading...", true, true);
        }
        progressDialog.setCanceledOnTouchOutside(true);
        // The request is asynchronous, and this fragment receives the result through
        // onRequestCompleted or onRequestFailed.
        service.getHRPresentAbsentCount(date, this);
    }

    @Override
    public void onRequestCompleted(HRPresentAbsentCount data) {
        this.preAbsData = data;
        // When the result is null nothing more happens here: the dialog stays up and no list
        // adapter is created.
        if (data != null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Cleared so that the next onActivityCreated shows a fresh dialog.
            progressDialog = null;
            if (data != null) {
                present.setText(String.valueOf(data.getPresent()));
                absent.setText(String.valueOf(data.getAbsent()));
            }
            // The employee list starts loading only after the counts arrive.
            setUpAdapter();
        }
    }
    @Override
    public void onRequestFailed(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // On failure only a toast is shown, and the list adapter is not set up.
        showToast(message);
    }
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        // The refresh item from the shared menu is hidden; the help item is handled in
        // onOptionsItemSelected.
        menu.findItem(R.id.action_refresh).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            showLegends();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner list adapter over employeeList that SearchAdapter wraps. Every row is enabled, and
     * each item id is its position.
     */
    public class Adapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater
                .from(getActivity());

        @Override
        public int getCount() {
            return employeeList.size();
        }

        @Override
        public Object getItem(int position) {
            return employeeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmployeeAggregateData emp = (EmployeeAggregateData) getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.hr_employee_item, parent, false);
            }
            ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
            String empNameCode = emp.getEmployeeName();
            viewHolderMap.getTextView(R.id.textEmpName).setText(empNameCode);
            viewHolderMap.getTextView(R.id.textEmpCode).setText(emp.getEmployeeCode());
            TextView Status = viewHolderMap.getTextView(R.id.textEmpStatus);
            String status = null;
            if (emp == null) {
                status = "No Shift";
                Status.setText(status);
                Status.setTextColor(-14787908);
            } else {
                // For a single shift, the first matching rule sets one status in this order:
                // full-day leave, first-half leave, second-half leave, unswipe, week off, holiday,
                // no shift times, then the punch-based checks. For example, first-half leave with
                // no first punch gives "First Half Leave | No Punch".
                if (!emp.isDualShift()) {
                    if (emp.isHasLeaveFH() && emp.isHasLeaveSH()) {
                        if (emp.getFirstInPunch() != null) {
                            status = "Full Day Leave | Present";
                        } else {
                            status = "Full Day Leave";
                        }
                        Status.setText(status);
                        Status.setTextColor(-13571864);
                    } else if (emp.isHasLeaveFH() && !emp.isHasLeaveSH()) {
                        if (emp.getFirstInPunch() == null) {
                            status = "First Half Leave | No Punch";
                        } else {
                            status = "First Half Leave";
                        }
                        Status.setText(status);
                        Status.setTextColor(-13571864);
                    } else if (!emp.isHasLeaveFH() && emp.isHasLeaveSH()) {
                        if (emp.getFirstInPunch() == null) {
                            status = "Second Half Leave | No Punch";
                        } else {
                            status = "Second Half Leave";
                        }
                        Status.setText(status);
                        Status.setTextColor(-13571864);
                    } else if (emp.isUnSwipe()) {
                        status = "Unswipe";
                        Status.setText(status);
                        Status.setTextColor(-13530684);
                    } else if (emp.isWeekOff()) {
                        status = "Week Off";
                        Status.setText(status);
                        Status.setTextColor(-9580563);
                    } else if (emp.isHoliday()) {
                        status = "Holiday";
                        Status.setText(status);
                        Status.setTextColor(-13571864);
                    } else if (emp.getShiftStart() == null && emp.getShiftEnd() == null) {
                        status = "No Shift";
                        Status.setText(status);
                        Status.setTextColor(-14787908);
                    } else {
                        // The three No Punch variants share one colour, which matches the "No
                        // punch" legend entry. Late time is formatted with HH_MM_24_HOURS after
                        // "Late by ".
                        if (emp.getFirstInPunch() == null) {
                            if (emp.getOnDuty() != null) {
                                status = "No Punch | OnDuty";
                            } else if (emp.getPermission() != null) {
                                status = "No Punch | Permission";
                            } else {
                                status = "No Punch";
                            }
                            Status.setText(status);
                            Status.setTextColor(-906453);
                        } else if (emp.getLate() != null) {
                            status = "Late by "
                                    + crystal.util.Constants.HH_MM_24_HOURS.format(emp
                                            .getLate());
                            Status.setText(status);
                            Status.setTextColor(-4408132);
                        } else {
                            status = "Present";
                            Status.setText(status);
                            Status.setTextColor(-14444269);
                        }
                    }
                } else {
                    // Dual shift: status of each half as coloured HTML
                    String fh = "", sh = "";
                    // The whole-day conditions fill only fh and leave sh empty, so just one label
                    // is shown.
                    if (emp.isHasLeaveFH() && emp.isHasLeaveSH()) {
                        fh = "<font color=\"#30e8e8\">Full Day Leave</font></font>";
                    } else if (emp.isUnSwipe()) {
                        fh = "<font color=\"#3189c4\">Unswipe</font>";
                    } else if (emp.isWeekOff()) {
                        fh = "<font color=\"#6dcfed\">Week Off</font>";
                    } else if (emp.isHoliday()) {
                        fh = "<font color=\"#30e8e8\">Holiday</font>";
                    } else if (emp.getShiftStart() == null && emp.getShiftEnd() == null) {
                        fh = "<font color=\"#1e5abc\">No Shift</font>";
                    } else {
                        // In every other case each half is judged on its own punch-in and late
                        // values. For example, a first half punched on time and a second half with
                        // no punch give "Present | No Punch", each in its own colour.
                        if (emp.isHasLeaveFH()) {
                            if (emp.getFHPunchIn() != null) {
                                fh = "<font color=\"#30e8e8\">Leave (Present)</font>";
                            } else {
                                fh = "<font color=\"#30e8e8\">Leave</font>";
                            }
                        } else if (emp.getFHPunchIn() == null) {
                            fh = "<font color=\"#f22b2b\">No Punch</font>";
                        } else if (emp.getFHLate() != null) {
                            fh = "<font color=\"#665d5d\">Late by "
                                    + crystal.util.Constants.HH_MM_24_HOURS
                                            .format(emp.getFHLate()) + "</font>";
                        } else {
                            fh = "<font color=\"#239913\">Present</font>";
                        }
                        if (emp.isHasLeaveSH()) {
                            if (emp.getSHPunchIn() != null) {
                                sh = "<font color=\"#30e8e8\">Leave (Present)</font>";
                            } else {
                                sh = "<font color=\"#30e8e8\">Leave</font>";
                            }
                            Status.setText(status);
                            Status.setTextColor(-13571864);
                        } else if (emp.getSHPunchIn() == null) {
                            sh = "<font color=\"#f22b2b\">No Punch</font>";
                        } else if (emp.getSHLate() != null) {
                            sh = "<font color=\"#665d5d\">Late by "
                                    + crystal.util.Constants.HH_MM_24_HOURS
                                            .format(emp.getSHLate()) + "</font>";
                        } else {
                            sh = "<font color=\"#239913\">Present</font>";
                        }
                    }
                    // sh stays empty only when one of the whole-day rules above matched.
                    if (sh.length() > 0) {
                        status = fh + " | " + sh;
                    } else {
                        status = fh;
                    }
                    // Html.fromHtml is used so that each half keeps its own font colour.
                    Status.setText(Html.fromHtml(status));
                }
            }
            // Even and odd rows get different backgrounds.
            if (position % 2 == 0) {
                convertView
                        .setBackgroundColor(-2492425);
            } else {
                convertView
                        .setBackgroundColor(-1);
            }
            return convertView;
        }

    };

    /**
     * Endless list over Adapter that shows loading_layout as a pending row. cacheInBackground
     * fetches one page off the main thread and returns whether to keep loading, then
     * appendCachedData adds that page to employeeList.
     */
    public class SearchAdapter extends EndlessAdapter {
        /**
         * Page size. A page that comes back with fewer items than this ends paging.
         */
        public static final int NO_OF_ITEM_IN_PAGE = 10;

        private boolean requestCompleted;
        private List<EmployeeAggregateData> tempList;
        private String tempSearch;

        /**
         * Monitor shared by the loading thread and the service callback; it guards tempList and
         * requestCompleted.
         */
        private Object lock = new Object();

        public SearchAdapter(Context context) {
            super(context, new Adapter(), R.layout.loading_layout, true);
        }

        @Override
        protected boolean cacheInBackground() throws Exception {
            // Reset on every load so that a page left over from an earlier load is never appended.
            tempList = null;
            requestCompleted = false;
            // Snapshot of the search text, compared later by reference with the field to detect a
            // change made while the page was loading.
            final String searchStr = search;
            tempSearch = searchStr;
            // The offset is 1-based. With 20 rows already loaded, the request starts at 21.
            final int Offset = employeeList.size() + 1;
            // The cache is used only for the first page of a text.
            if (cacheMap.containsKey(searchStr) && Offset == 1) {

                tempList = cacheMap.get(searchStr);
            } else {
                // Block the background thread until the service callback arrives
                synchronized (lock) {
                    // The call is made while holding lock. A callback on another thread then
                    // cannot reach notifyAll until wait() has released the lock, so the wake-up
                    // cannot be missed.
                    service.GetEmployeeAggregateData(date, searchStr,Offset,NO_OF_ITEM_IN_PAGE,
                            new IRequestListener<List<EmployeeAggregateData>>() {

                                @Override
                                public void onRequestFailed(String message) {
                                    synchronized (lock) {
                                        // The failure toast is shown only if search is still the
                                        // same string as when this load began.
                                        if (searchStr == search) {
                                            Toast.makeText(getContext(),
                                                    message, Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                        requestCompleted = true;
                                        lock.notifyAll();
                                    }
                                }

                                @Override
                                public void onRequestCompleted(
                                    List<EmployeeAggregateData> data) {
                                    synchronized (lock) {
                                        // Only the first page of the text that is still current
                                        // gets cached.
                                        if (searchStr == search && Offset==1) {
                                            cacheMap.put(searchStr, data);
                                        }
                                        tempList = data;
                                        requestCompleted = true;
                                        lock.notifyAll();
                                    }
                                }
                    });
                    // If the callback already ran on this same thread, which is possible because
                    // the monitor is re-entrant, waiting would block forever, so the wait is
                    // skipped.
                    if (!requestCompleted) {
                        lock.wait();
                    }
                }
            }
            // A true result makes the adapter call this method again for another page.
            boolean status = false;
            // The search text changed while loading: drop this page and keep appending
            if (searchStr != search) {
                tempList = new ArrayList<EmployeeAggregateData>();
                status = true;
            } else {
                // Exactly ten items may mean more remain. With 23 matches, the pages hold 10, 10
                // and 3, and the third load returns false.
                if (tempList != null
                        && tempList.size() == NO_OF_ITEM_IN_PAGE) {
                    status = true;
                }
            }
            return status;
        }

        @Override
        protected void appendCachedData() {
            if (tempSearch != search) {
                // A page of an older search text is dropped, and the new text's first page loaded.
                restartAppending();
            } else if (tempList != null) {
                // Adding the page here grows employeeList, which moves the next Offset forward.
                employeeList.addAll(tempList);
            }
        }

    };

    private void showToast(String string) {
        Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds one legend entry for each status colour used in Adapter.getView; the "No punch" entry
     * covers all three No Punch variants.
     */
    public void showLegends() {
        LegendAdapter.LegendItem No_shift = new LegendAdapter.LegendItem(-14787908,
                "No shift");
        LegendAdapter.LegendItem Unswipe = new LegendAdapter.LegendItem(-13530684,
                "Unswipe");
        LegendAdapter.LegendItem weekOff = new LegendAdapter.LegendItem(-9580563,
                "Week Off");
        LegendAdapter.LegendItem present = new LegendAdapter.LegendItem(-14444269,
                "Present");
        LegendAdapter.LegendItem Leave = new LegendAdapter.LegendItem(-13571864,
                "Leave - F,FH,SH/ Holiday");
        LegendAdapter.LegendItem Late = new LegendAdapter.LegendItem(-4408132, "Late");
        LegendAdapter.LegendItem Deviation = new LegendAdapter.LegendItem(-906453,
                "No punch ");
        new LegendAdapter().showLegend(getActivity(), Deviation, Late, No_shift,
                Unswipe, Leave, weekOff, present);
    }

    private void setUpAdapter() {
        // The counts callback may arrive after the activity is gone or finishing, so in that case
        // no adapter is built.
        if (getActivity() != null && !getActivity().isFinishing()) {
            adapter = new SearchAdapter((Context) getActivity());

            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
        }
    }

    /**
     * Binds the widgets from the inflated layout, which onCreateView must have set, and makes the
     * employee list visible.
     */
    private void setUpViews() {
        layoutSearch = view.findViewById(R.id.layoutSearch);
        layoutEmployeeList = view.findViewById(R.id.layoutEmployeeList);
        layoutAttendance = view.findViewById(R.id.layoutAttendance);
        editEmployee = (AutoCompleteTextView) view
                .findViewById(R.id.editEmployee);
        present = (TextView) view.findViewById(R.id.textPresent);
        absent = (TextView) view.findViewById(R.id.textAbsent);
        list = (ListView) view.findViewById(R.id.teamList);
        editEmployee.addTextChangedListener(this);

        layoutEmployeeList.setVisibility(View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Until setUpAdapter has run, edits are ignored and search keeps its earlier value.
        if (employeeList != null && adapter != null) {
            // The text is normalized before use, for example "  AB12 " becomes "ab12", and
            // cacheMap keys use this same form.
            search = s.toString().trim().toLowerCase(Locale.ENGLISH);
            // Emptying the list resets the next offset to 1, and restartAppending makes the
            // adapter load again with the new text.
            employeeList.clear();
            adapter.restartAppending();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        EmployeeAggregateData SelectedEmployee = (EmployeeAggregateData) parent
                .getItemAtPosition(position);
        Employee selectdEmployee = null;

        // Only the name, code and id are copied into the Employee passed to the report.
        selectdEmployee = new Employee();
        selectdEmployee.setEmployeeName(SelectedEmployee.getEmployeeName());
        selectdEmployee.setEmployeeCode(SelectedEmployee.getEmployeeCode());
        selectdEmployee.setEmployeeId(SelectedEmployee.getEmployeeId());

        // The list and attendance sections are hidden before the report fragment is shown.
        layoutEmployeeList.setVisibility(View.GONE);
        layoutAttendance.setVisibility(View.GONE);
        if (selectdEmployee != null) {
            ((BaseActivity) getActivity()).showFragment(
                    HRReportFragment.createFragment(selectdEmployee), true);
        }
    }

}

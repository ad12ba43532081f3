/*
 * Shows a searchable, paged list of employees with a color-coded attendance status for one day,
 * filtered by up to two attribute name/value pairs. createFragment stores those pairs as
 * arguments, onCreate reads them back, and onActivityCreated finds the views and installs a
 * SearchAdapter around the inner Adapter. SearchAdapter fetches pages of ten records from
 * ReportService on a background thread, blocks on a lock until the request reports back, and
 * appends each page to employeeList, which Adapter renders. Each text change clears the list and
 * restarts paging, and tapping a row opens HRReportFragment for that employee.
 */
package crystal.mobilewallet.olms.fragment.todaySummary;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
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
import crystal.mobilewallet.olms.fragment.hr.HRReportFragment;
import crystal.mobilewallet.service.ReportService;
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

@SuppressWarnings("deprecation")
public class HRDaySummaryFragment extends Fragment implements TextWatcher,
        AdapterView.OnItemClickListener {
    private TextView present, absent;

    protected AutoCompleteTextView editEmployee;

    private View layoutAttendance, layoutSearch, layoutEmployeeList;

    protected ListView list;

    /**
     * Rows rendered by Adapter; SearchAdapter appends pages here, and its size sets the next
     * request's offset, so clearing it restarts paging from offset 1.
     */
    protected ArrayList<EmployeeAggregateData> employeeList = new ArrayList<EmployeeAggregateData>();

    /**
     * First page of results per normalized search text, so retyping an earlier text reuses that
     * page without a request; later pages are always fetched from the service.
     */
    protected HashMap<String, List<EmployeeAggregateData>> cacheMap = new HashMap<String, List<EmployeeAggregateData>>();

    protected SearchAdapter adapter;

    protected ReportService service;

    protected View view;

    /**
     * Current trimmed, lowercased query, empty until the user types; cacheInBackground reads it
     * from the background thread and sends it as the search filter.
     */
    protected String search = "";

    protected Date date = DateTimeHelper.getTodayDate();

    /**
     * Bundle keys written by createFragment and read by onCreate; both sides use these constants,
     * so they stay in step.
     */
    private static final String FIRST_ATTRIBUTE_VALUE = "first_attribute_value";

    private static final String FIRST_NAME = "first_name";

    private static final String SECOND_ATTRIBUTE_VALUE = "secon_attribute_value";

    private static final String SECOND_NAME = "second_name";

    private ProgressDialog progressDialog;

    private ReportService reportService;

    private String firstAttributeValue, firstAttributeName, secondAttributeName,
            secondAttributeValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new ReportService(getActivity());
        // Each argument is read only when its key is present, leaving the field null otherwise,
        // and null is then passed through to the service request; getArguments must be non-null,
        // as createFragment ensures.
        if (getArguments().containsKey(SECOND_ATTRIBUTE_VALUE))
            secondAttributeValue = (String) getArguments().get(
                    SECOND_ATTRIBUTE_VALUE);
        if (getArguments().containsKey(FIRST_ATTRIBUTE_VALUE))
            firstAttributeValue = (String) getArguments().get(
                    FIRST_ATTRIBUTE_VALUE);
        if (getArguments().containsKey(FIRST_NAME))
            firstAttributeName = (String) getArguments().get(FIRST_NAME);
        if (getArguments().containsKey(SECOND_NAME))
            secondAttributeName = (String) getArguments().get(SECOND_NAME);
        // Without this, onCreateOptionsMenu is never called and the help action never appears.
        setHasOptionsMenu(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        BaseActivity activity = (BaseActivity) getActivity();
        activity.getSupportActionBar().setTitle("Today Summary");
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
        // setUpViews must run first because setHint and setUpAdapter use editEmployee and list,
        // which it looks up.
        setUpViews();
        editEmployee.setHint("Associate Name/Code");
        setUpAdapter();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        // The refresh action from the shared menu is hidden; only the help action is handled, in
        // onOptionsItemSelected.
        menu.findItem(R.id.action_refresh).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            showLegends();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each legend color int is the same value getView sets for that status, e.g. -906453 for the
     * No Punch cases, so a change here must be mirrored in getView.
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
        LegendAdapter.LegendItem Late = new LegendAdapter.LegendItem(-4408132,
                "Late");
        LegendAdapter.LegendItem Deviation = new LegendAdapter.LegendItem(-906453,
                "No punch ");

        new LegendAdapter().showLegend(getActivity(), Deviation, Late,
                No_shift, Unswipe, Leave, weekOff, present);
    }

    private void showToast(String string) {
        Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
    }

    private void setUpAdapter() {
        // Builds the adapter only while the activity is attached and not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            adapter = new SearchAdapter(getActivity());
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);

        }

    }

    private void setUpViews() {
        layoutSearch = view.findViewById(R.id.layoutSearch);
        layoutEmployeeList = view.findViewById(R.id.layoutEmployeeList);
        layoutAttendance = view.findViewById(R.id.layoutAttendance);

        editEmployee = (AutoCompleteTextView) view
                .findViewById(R.id.editEmployee);
        present = (TextView) view.findViewById(R.id.textPresent);
        absent = (TextView) view.findViewById(R.id.textAbsent);
        list = (ListView) view.findViewById(R.id.teamList);

        // The fragment itself is the watcher, so every edit reaches afterTextChanged and restarts
        // the search.
        editEmployee.addTextChangedListener(this);

        layoutEmployeeList.setVisibility(View.VISIBLE);

        layoutAttendance.setVisibility(View.GONE);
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
        // Normalizing makes "ABC " and "abc" share one cacheMap key. Clearing employeeList makes
        // the next offset 1, restartAppending lets the endless adapter load again, and
        // notifyDataSetChanged redraws the emptied list so the loading row triggers the first
        // page.
        search = s.toString().trim().toLowerCase(Locale.ENGLISH);
        employeeList.clear();
        adapter.restartAppending();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Copies name, code and id of the tapped row into an Employee for HRReportFragment, hiding
        // both list and attendance layouts before the new fragment is shown.
        EmployeeAggregateData SelectedEmployee = (EmployeeAggregateData) parent
                .getItemAtPosition(position);
        Employee selectdEmployee = new Employee();
        selectdEmployee.setEmployeeName(SelectedEmployee.getEmployeeName());
        selectdEmployee.setEmployeeCode(SelectedEmployee.getEmployeeCode());
        selectdEmployee.setEmployeeId(SelectedEmployee.getEmployeeId());
        layoutEmployeeList.setVisibility(View.GONE);
        layoutAttendance.setVisibility(View.GONE);
        if (selectdEmployee != null) {
            ((BaseActivity) getActivity()).showFragment(
                    HRReportFragment.createFragment(selectdEmployee), true);
        }
    }

    /**
     * Renders employeeList rows inside SearchAdapter; the endless wrapper places its loading row
     * after these, so positions here index employeeList directly.
     */
    public class Adapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        public int getCount() {
            return employeeList.size();
        }

        @Override
        public Object getItem(int position) {
            return employeeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever the list is cleared.
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            EmployeeAggregateData emp = (EmployeeAggregateData) getItem(position);

            // Reuses a recycled row when one is given and inflates a new one only otherwise.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.hr_employee_item,
                        parent, false);

            ViewHolderMap viewHolderMap = ViewHolderMap
                    .getViewHolder(convertView);

            String empNameCode = emp.getEmployeeName().trim();
            viewHolderMap
                    .getTextView(R.id.textEmpName)
                    .setText(empNameCode);

            viewHolderMap.getTextView(R.id.textEmpCode).setText(
                    emp.getEmployeeCode());
            TextView Status = viewHolderMap.getTextView(R.id.textEmpStatus);

            // The first matching branch wins, so leave outranks unswipe, week off, holiday and
            // shift checks. For example, first-half leave with no first punch shows "First Half
            // Leave | No Punch", while no leave, a shift, no punch and an on-duty value shows "No
            // Punch | OnDuty".
            String status;
            if (emp == null) {
                status = "No Shift";
                Status.setText(status);
                Status.setTextColor(-14787908);
            } else if (emp.isHasLeaveFH() && emp.isHasLeaveSH()) {
                if (emp.getFirstInPunch() != null)
                    status = "Full Day Leave | Present";
                else
                    status = "Full Day Leave";
                Status.setText(status);
                Status.setTextColor(-13571864);
            } else if (emp.isHasLeaveFH() && !emp.isHasLeaveSH()) {
                if (emp.getFirstInPunch() == null)
                    status = "First Half Leave " + "| No Punch";
                else
                    status = "First Half Leave";
                Status.setText(status);
                Status.setTextColor(-13571864);
            } else if (!emp.isHasLeaveFH() && emp.isHasLeaveSH()) {
                if (emp.getFirstInPunch() == null)
                    status = "Second Half Leave" + " | No Punch";
                else
                    status = "Second Half Leave";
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
            } else if (emp.getShiftStart() == null
                    && emp.getShiftEnd() == null) {
                status = "No Shift";
                Status.setText(status);
                Status.setTextColor(-14787908);
            } else if (emp.getFirstInPunch() == null) {
                if (emp.getOnDuty() != null)
                    status = "No Punch | OnDuty";
                else if (emp.getPermission() != null)
                    status = "No Punch | Permission";
                else
                    status = "No Punch";

                Status.setText(status);
                Status.setTextColor(-906453);
            } else if (emp.getLate() != null) {
                status = "Late by "
                        + Constants.HH_MM_24_HOURS.format(emp.getLate());
                Status.setText(status);
                Status.setTextColor(-4408132);
            } else {
                status = "Present";
                Status.setText(status);
                Status.setTextColor(-14444269);

            }
            // Stripes rows: positions 0, 2, 4 get the tinted background and odd positions white,
            // set on every bind because rows are recycled.
            if (position % 2 == 0)
                convertView.setBackgroundColor(-2492425);
            else
                convertView.setBackgroundColor(Color.WHITE);

            return convertView;
        }

    }

    /**
     * Pages Adapter's data with the cwac EndlessAdapter: cacheInBackground fetches one page off
     * the main thread, appendCachedData adds it on the main thread, and loading continues while
     * each page is full.
     */
    public class SearchAdapter extends EndlessAdapter {

        public static final int NO_OF_ITEM_IN_PAGE = 10;

        /**
         * Set by either callback under lock; it is checked before waiting, so a callback that
         * already ran (for example synchronously on this thread, since the lock is reentrant) does
         * not leave the thread waiting.
         */
        private boolean requestCompleted;

        /**
         * Page handed from cacheInBackground to appendCachedData; null after a failure or a null
         * response.
         */
        private List<EmployeeAggregateData> tempList;

        /**
         * The query the pending page was requested for, compared with search in appendCachedData.
         */
        private String tempSearch;

        private Object lock = new Object();

        public SearchAdapter(Context context) {
            super(context, new Adapter(), R.layout.loading_layout, true);
        }

        @Override
        protected boolean cacheInBackground() throws Exception {
            // Reset on every call so a page from the previous call is never appended twice.
            tempList = null;
            requestCompleted = false;
            final String searchStr = search;
            tempSearch = searchStr;
            // Offsets are 1-based: with 20 rows loaded, the next request asks from 21.
            final int Offset = employeeList.size() + 1;
            // The cache serves only the first page; deeper pages always go to the service.
            if (cacheMap.containsKey(searchStr) && Offset == 1) {
                tempList = cacheMap.get(searchStr);
            } else {
                synchronized (lock) {
                    // The request is issued while holding lock, and both callbacks synchronize on
                    // it, so a callback on another thread proceeds only after lock.wait releases
                    // the lock.
                    service.GetDayAggregateData(date, searchStr, Offset,
                            NO_OF_ITEM_IN_PAGE, firstAttributeName,
                            firstAttributeValue, secondAttributeName,
                            secondAttributeValue,
                            new IRequestListener<List<EmployeeAggregateData>>() {

                                @Override
                                public void onRequestFailed(String message) {
                                    synchronized (lock) {
                                        Toast.makeText(getContext(), message,
                                                Toast.LENGTH_SHORT).show();
                                        requestCompleted = true;
                                        lock.notifyAll();
                                    }
                                }

                                @Override
                                public void onRequestCompleted(
                                        List<EmployeeAggregateData> data) {

                                    synchronized (lock) {
                                        if (data != null) {
                                            if (Offset == 1) {
                                                // Only the first page is cached, under the query
                                                // captured when the request started rather than the
                                                // current search.
                                                cacheMap.put(searchStr, data);
                                            }
                                            tempList = data;
                                        }
                                        requestCompleted = true;
                                        lock.notifyAll();
                                    }
                                }
                            });

                    // Block the background thread until the request reports back
                    if (!requestCompleted)
                        lock.wait();
                }
            }
            // More pages are requested only after a full page: 10 items means continue, while 7
            // items or a failure ends paging until restartAppending is called.
            return tempList != null && tempList.size() == NO_OF_ITEM_IN_PAGE;
        }

        @Override
        protected void appendCachedData() {
            // Runs on the main thread after cacheInBackground returns; if the query changed
            // meanwhile, afterTextChanged has already cleared employeeList.
            if (tempSearch != search) {
                // A page of an older search text is dropped, and the new text's first page loaded.
                restartAppending();
            } else if (tempList != null) {
                // The new rows appear in Adapter when the endless adapter refreshes after
                // appending.
                employeeList.addAll(tempList);
            }
        }
    }

    /**
     * Packs both attribute name/value pairs into the arguments bundle that onCreate reads; null
     * values are stored as given and later reach the service as null.
     */
    public static HRDaySummaryFragment createFragment(String firstAttributeName,
                                                      String firstAttributeValue, String secondAttributeName, String secondAttributeValue) {
        HRDaySummaryFragment fragment = new HRDaySummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FIRST_ATTRIBUTE_VALUE, firstAttributeValue);
        bundle.putString(FIRST_NAME, firstAttributeName);
        bundle.putString(SECOND_NAME, secondAttributeName);
        bundle.putString(SECOND_ATTRIBUTE_VALUE, secondAttributeValue);
        fragment.setArguments(bundle);
        return fragment;
    }

}

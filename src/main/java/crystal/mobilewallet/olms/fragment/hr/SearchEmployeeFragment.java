/*
 * Base screen for picking an employee, or only managers, from a searchable list that loads in
 * pages. onItemClick is empty here, so the abstract class leaves the tap action to subclasses.
 * onCreateView inflates the layout and wires the search box, and onActivityCreated sets the hint
 * and attaches a SearchAdapter. That adapter asks EmployeeService.SearchEmployee for pages of ten,
 * passing the onlyManager flag and the filter. Each edit of the search text empties the list and
 * restarts paging, and the first page for each text is cached in cacheMap.
 */
package crystal.mobilewallet.olms.fragment.hr;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.commonsware.cwac.adapter.EndlessAdapter;

import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.Employee;
import crystal.mobilewallet.service.EmployeeService;
import crystal.util.ViewHolderMap;
import crystal.webservice.IRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class SearchEmployeeFragment extends Fragment implements
AdapterView.OnItemClickListener, TextWatcher {
    /**
     * Key of the boolean in the fragment arguments that limits results to managers.
     */
    private static final String ONLY_MANAGER = "OnlyManager";

    protected View view;

    protected AutoCompleteTextView editEmployee;

    protected ListView list;
    protected SearchAdapter adapter;
    protected ArrayList<Employee> employeeList = new ArrayList<Employee>();
    protected HashMap<String, List<Employee>> cacheMap = new HashMap<String, List<Employee>>();
    protected String search = "";

    private boolean onlyManager;
    /**
     * Passed unchanged with every search request; it is null unless setFilter is called.
     */
    private String filter = null;

    /**
     * Only later requests use the new filter. cacheMap is keyed by search text alone, so a first
     * page cached under an earlier filter is still reused.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments override the flag only when they hold the key, which replaces any value
        // set through setOnlyManager before onCreate.
        if (getArguments() != null && getArguments().containsKey(ONLY_MANAGER)) {
            onlyManager = getArguments().getBoolean(ONLY_MANAGER, false);
        }
    }

    public void setOnlyManager(boolean onlyManager) {
        this.onlyManager = onlyManager;
    }

    public boolean isOnlyManager() {
        return onlyManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.employee_search_list, container,
                false);
        setUpViews();
        return view;
    }

    private void setUpViews() {
        editEmployee = (AutoCompleteTextView) view
                .findViewById(R.id.editEmployee);
        list = (ListView) view.findViewById(R.id.employeeList);

        editEmployee.addTextChangedListener(this);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The hint is chosen only once, here, so changing onlyManager later leaves it as it is.
        adapter = new SearchAdapter((Context) getActivity());
        if (onlyManager) {
            editEmployee.setHint("Manager Name/Code");
        } else {
            editEmployee.setHint("Employee Name/Code");
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }

    /**
     * Inner list adapter over employeeList showing each employee's name and code. The item id is
     * the position, and even and odd rows get different backgrounds.
     */
    public class Adapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater
                .from(SearchEmployeeFragment.this.getActivity());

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
            Employee emp = (Employee) getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.employee_item, parent,
                        false);
            }
            ViewHolderMap viewHolderMap = ViewHolderMap
                    .getViewHolder(convertView);
            viewHolderMap.getTextView(R.id.textEmpName).setText(
                    emp.getEmployeeName());
            viewHolderMap.getTextView(R.id.textEmpCode).setText(
                    emp.getEmployeeCode());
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
     * Endless list over Adapter that loads one page at a time on a background thread. The first
     * page for each text comes from cacheMap when it is present.
     */
    public class SearchAdapter extends EndlessAdapter {
        public static final int NO_OF_ITEM_IN_PAGE = 10;

        private boolean requestCompleted;
        private List<Employee> tempList;
        private String tempSearch;

        private Object lock = new Object();
        private EmployeeService service;

        public SearchAdapter(Context context) {
            super(context, new Adapter(), R.layout.loading_layout, true);
            // The adapter owns its service, created from the context passed to the constructor.
            service = new EmployeeService(context);
        }

        @Override
        protected boolean cacheInBackground() throws Exception {
            tempList = null;
            requestCompleted = false;
            final String searchStr = search;
            tempSearch = searchStr;
            // The offset is 1-based: it is the number of rows already loaded plus one.
            final int Offset = employeeList.size() + 1;
            if (cacheMap.containsKey(searchStr) && Offset == 1) {

                tempList = cacheMap.get(searchStr);
            } else {
                // Block the background thread until the service callback arrives
                synchronized (lock) {
                    // The request is made while holding lock, so the callback's notifyAll cannot
                    // run before wait() releases the monitor.
                    service.SearchEmployee(searchStr, Offset, NO_OF_ITEM_IN_PAGE,
                            onlyManager,filter,
                            new IRequestListener<List<Employee>>() {

                                @Override
                                public void onRequestFailed(String message) {
                                    synchronized (lock) {
                                        // The toast is shown only if search still refers to the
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
                                        List<Employee> data) {
                                    synchronized (lock) {
                                        // Only the first page of the text that is still current
                                        // goes into cacheMap.
                                        if (searchStr == search && Offset==1) {
                                            cacheMap.put(searchStr, data);
                                        }
                                        tempList = data;
                                        requestCompleted = true;
                                        lock.notifyAll();
                                    }
                                }
                            });
                    // If the callback already ran on this thread, requestCompleted is true and the
                    // wait is skipped. After a failure tempList stays null, so the load returns
                    // false.
                    if (!requestCompleted) {
                        lock.wait();
                    }
                }
            }
            boolean status = false;
            // The search text changed while loading: drop this page and keep appending
            if (searchStr != search) {
                tempList = new ArrayList<Employee>();
                status = true;
            } else {
                // A full page of ten means another load follows, and a shorter page ends paging.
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
                // Adding the page grows employeeList and so moves the next Offset forward.
                employeeList.addAll(tempList);
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is trimmed and lowercased in English so that it matches the cacheMap keys, for
        // example "  AB12 " becomes "ab12". The list is then emptied and paging restarts from
        // offset 1.
        search = s.toString().trim().toLowerCase(Locale.ENGLISH);
        employeeList.clear();
        adapter.restartAppending();
        adapter.notifyDataSetChanged();
    }
}

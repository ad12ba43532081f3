/*
 * Shows a list of subordinates that narrows as the user types. The list is fetched once through
 * EmployeeService and kept in employeeList. Each text edit lower-cases the query and runs a
 * SearchFilter, which reads employeeList and publishes a new filtered list to the adapter. When
 * data exists, the progress view is hidden and the content layout is shown. Row taps do nothing
 * here, and subclasses override onItemClick to act on them.
 */
package crystal.mobilewallet.olms.fragment.manager;

import android.graphics.Color;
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Toast;

import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.service.EmployeeService;
import crystal.util.ViewHolderMap;
import crystal.webservice.IRequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchSubordinatesFragment extends Fragment implements AdapterView.OnItemClickListener,
        TextWatcher,
        IRequestListener<List<MySubordinates>>
{
    protected AutoCompleteTextView editEmployee;
    protected ListView list;
    /**
     * This holds the last query after trimming and lower-casing. The filter reads the constraint
     * passed to it, not this field.
     */
    protected String search = "";
    /**
     * The list stays null until the first request completes. While it is null, onActivityCreated
     * fetches the data. Once set, it lasts as long as this fragment instance.
     */
    protected ArrayList<MySubordinates> employeeList;
    protected Adapter adapter;
    protected View view;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The view is kept because later callbacks look up the progress and layout views from it.
        view = inflater.inflate(R.layout.subordinates_search_list, container, false);
        setUpViews();
        return view;
    }

    protected void setUpViews()
    {
        editEmployee = (AutoCompleteTextView) view.findViewById(R.id.editEmployee);
        list = (ListView) view.findViewById(R.id.employeeList);
        // afterTextChanged uses the adapter, which is only created later in onActivityCreated.
        editEmployee.addTextChangedListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // A new adapter is created here, and its filtered list starts empty.
        adapter = new Adapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Null means nothing has been loaded yet, so a request is sent and this fragment is the
        // listener. Otherwise the content is shown straight away.
        if (employeeList == null)
        {
            new EmployeeService(getActivity()).getMySubordinates(false, this);
        }
        else
        {
            view.findViewById(R.id.progress).setVisibility(View.GONE);
            view.findViewById(R.id.layout).setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // For example, "  Ram " becomes "ram". Locale.ENGLISH keeps lower-casing the same whatever
        // the device locale is.
        search = s.toString().trim().toLowerCase(Locale.ENGLISH);
        // Filtering runs in the background, so the old rows are dropped at once rather than
        // waiting for the results.
        adapter.clear();
        adapter.getFilter().filter(search);
    }

    @Override
    public void onRequestCompleted(List<MySubordinates> data)
    {
        // A null activity means the fragment is detached, so no views are touched.
        if (getActivity() != null)
        {
            // Any earlier list is replaced rather than added to.
            employeeList = new ArrayList<>();
            employeeList.addAll(data);
            // An empty constraint makes the filter return the whole list.
            adapter.getFilter().filter("");
            view.findViewById(R.id.progress).setVisibility(View.GONE);
            view.findViewById(R.id.layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestFailed(String message)
    {
        if (getActivity() != null)
        {
            // Only a toast is shown on failure, so the progress view stays visible.
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

       public class Adapter extends BaseAdapter implements Filterable
    {
        /**
         * The inflater is taken from the activity when the adapter is built in onActivityCreated.
         */
        private LayoutInflater inflater = LayoutInflater.from(getActivity());
        /**
         * These are the rows currently shown. publishResults replaces the whole list rather than
         * changing it in place.
         */
        private List<MySubordinates> filtered = new ArrayList<>();

        @Override
        public int getCount()
        {
            return filtered.size();
        }

        @Override
        public Object getItem(int position)
        {
            return filtered.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The id is only the position, so it is not stable across filtering.
            return position;
        }

        @Override
        public boolean isEnabled(int position)
        {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            MySubordinates emp = (MySubordinates) getItem(position);

            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.employee_item,
                        parent,
                        false);
            }
            ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
            viewHolderMap.getTextView(R.id.textEmpName).setText(emp.getEmployeeName());
            viewHolderMap.getTextView(R.id.textEmpCode).setText(emp.getUsername());
            // Alternate row colours
            if (position % 2 == 0)
            {
                // Even positions get the tint and odd positions get white, for example row 0
                // tinted and row 1 white. Both branches set a colour because recycled views keep
                // their old background.
                convertView.setBackgroundColor(0xffd9f7f7);
            }
            else
            {

                convertView.setBackgroundColor(Color.WHITE);
            }

            return convertView;
        }

        @Override
        public Filter getFilter()
        {
            // Each call returns a new filter instance.
            return new SearchFilter();
        }

        public void clear()
        {
            filtered.clear();
            notifyDataSetChanged();

        }

        public class SearchFilter extends Filter
        {

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                List<MySubordinates> temp = new ArrayList<>();


                // Until the subordinates arrive, every filter result is empty.
                if (employeeList != null)
                {
                    // A null or empty constraint returns all subordinates unchanged.
                    if ((constraint != null) && (constraint.length() > 0))
                    {

                        // afterTextChanged has already lower-cased the constraint, and names are
                        // lower-cased below, so matching ignores case.
                        String search = constraint.toString();

                        for (MySubordinates mySubordinates : employeeList)
                        {

                            String name = mySubordinates.getEmployeeName().toLowerCase(Locale.ENGLISH);
                            String code = mySubordinates.getUsername().toLowerCase(Locale.ENGLISH);
                            // A row matches when the name starts with the query, when a word after
                            // a space starts with it, or when the username starts with it. For
                            // example, "kum" matches "Raj Kumar" through " kum", but "umar"
                            // matches nothing.
                            if (name.startsWith(search) || name.contains(" " + search)
                                    || code.startsWith(search))
                            {
                                temp.add(mySubordinates);
                            }
                        }
                    }
                    else
                    {
                        temp.addAll(employeeList);
                    }
                }

                FilterResults results = new FilterResults();
                results.values = temp;
                results.count = temp.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // This runs on the UI thread. It swaps in the new list and redraws.
                filtered = (List<MySubordinates>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}

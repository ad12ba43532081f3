/*
 * Hosts a subordinate search list and, once a subordinate is picked, asks the activity to open
 * that person's associates screen. onCreateView inflates the layout and caches both panels, and
 * onActivityCreated then places the nested search fragment into the list panel, so the panel must
 * exist first. A tap in the nested list calls back into this parent through setEmployee, which
 * swaps the panels and launches the next screen by username.
 */
package crystal.mobilewallet.olms.fragment.hr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import crystal.base.Fragment;
import crystal.mobilewallet.BaseActivity;
import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.olms.fragment.manager.AssociatesFragment;
import crystal.mobilewallet.olms.fragment.manager.SearchSubordinatesFragment;

public class EmployeesProfileFragment extends Fragment
{
	public static final String MY_SUBORDINATES =null;
	private View view;
	private View layoutEmployeeList;
	private View layoutSubordinatesHistry;
	

	
	/**
	 * Works only when added as a child of EmployeesProfileFragment, because getFragment casts the
	 * parent fragment without a check.
	 */
	public static class MySubordinatesSearchFragment extends SearchSubordinatesFragment
	{
		public EmployeesProfileFragment getFragment()
		{
			return ((EmployeesProfileFragment) getParentFragment());
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The inherited click handling runs first, then the parent is told which subordinate
			// was chosen.
			super.onItemClick(parent, view, position, id);
			
			MySubordinates  SelectedEmployee = (MySubordinates) parent.getItemAtPosition(position);
			
			getFragment().setEmployee(SelectedEmployee);

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		showFragment(R.id.layoutEmployeeList, new MySubordinatesSearchFragment(), "list");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.my_team_report_layout, container, false);
		setupViews();
		return view;
	}

	private void setupViews()
	{
		layoutEmployeeList = view.findViewById(R.id.layoutEmployeeList);
		layoutSubordinatesHistry = view.findViewById(R.id.layoutSubordinatesHistry);

		// Starts with the list showing and the history panel hidden; setEmployee reverses this.
		layoutEmployeeList.setVisibility(View.VISIBLE);
		layoutSubordinatesHistry.setVisibility(View.GONE);
	}

	public void setEmployee(MySubordinates  selectedEmployee)
	{
		
		String employeeCode = selectedEmployee.getUsername();

		layoutEmployeeList.setVisibility(View.GONE);
		layoutSubordinatesHistry.setVisibility(View.VISIBLE);

		showFragment(employeeCode);
	}

	public void showFragment(String employeeCode)
	{
		((BaseActivity) getActivity()).showFragment(AssociatesFragment.createFragment(employeeCode), true);
	}

}

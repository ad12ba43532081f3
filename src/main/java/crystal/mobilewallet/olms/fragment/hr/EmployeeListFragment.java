/*
 * Lists searchable employees and opens an HR report for the tapped one, reusing the inherited list
 * and input field with a new adapter and hint.
 */
package crystal.mobilewallet.olms.fragment.hr;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import crystal.mobilewallet.BaseActivity;
import crystal.mobilewallet.beans.Employee;

public class EmployeeListFragment extends SearchEmployeeFragment
{

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		adapter = new SearchAdapter(getActivity());
		editEmployee.setHint("Associate Name/Code");
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The adapter's items are Employee objects, so this cast holds only while SearchAdapter
		// stays the list's adapter.
		Employee SelectedEmployee = (Employee) parent.getItemAtPosition(position);

		((BaseActivity) getActivity()).showFragment(HRReportFragment.createFragment(SelectedEmployee), true);

	}

}

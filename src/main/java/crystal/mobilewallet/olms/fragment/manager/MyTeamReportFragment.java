/*
 * Reuses the subordinate search list and only adds row-tap handling, which opens the chosen
 * subordinate's history screen in the hosting activity.
 */
package crystal.mobilewallet.olms.fragment.manager;

import android.view.View;
import android.widget.AdapterView;

import crystal.mobilewallet.BaseActivity;
import crystal.mobilewallet.beans.MySubordinates;

public class MyTeamReportFragment extends SearchSubordinatesFragment
{

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The row comes from the adapter's filtered list, so the position always matches the row
        // the user tapped.
        MySubordinates SelectedEmployee = (MySubordinates) parent.getItemAtPosition(position);
        ((BaseActivity) getActivity()).showFragment(SubordinateHistoryFragment.createFragment(SelectedEmployee,"MyTeamReportFragment"),true);
    }
}

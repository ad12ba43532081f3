package crystal.mobilewallet.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.Login;

/**
 * The content a drawer screen opens with before anything is picked from its drawer: a greeting to
 * the signed-in employee and a pointer to the drawer.
 */
public class WelcomeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_welcome_layout, container, false);
		Login login = Login.getSingleton();
		// With no one signed in only the plain greeting is shown.
		if (login != null && login.getEmployeeName() != null) {
			((TextView) view.findViewById(R.id.textWelcome)).setText(getString(R.string.app_welcome_name, login.getEmployeeName()));
		}
		return view;
	}
}

package crystal.mobilewallet.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One card of the dashboard (and of the EIP home list). getProviderId names the ICardProvider the
 * card comes from; getId is the card's own id within that provider.
 */
public interface ICard {
	View getView(Context context, LayoutInflater inflater, View convertView, ViewGroup parent);

	int getProviderId();

	int getId();

	/**
	 * True once the user has dismissed the card; dismissed cards are not shown again.
	 */
	boolean isDismiss();

	/**
	 * Called when the user swipes the card away; the card stores its dismissed state.
	 */
	void onDismiss(Context context);

	/**
	 * Called when the user taps the card.
	 */
	void onClick(Context context);
}

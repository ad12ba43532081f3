/*
 * Shows a full-screen live clock and treats a touch anywhere on the layout as a punch, confirmed
 * by a dialog whose button closes the screen. The activity is its own Runnable: showTime updates
 * the text and posts the activity to the Handler again one second later. Each run therefore keeps
 * the loop going until onDestroy removes the pending callback.
 */
package crystal.mobilewallet.olms;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import crystal.mobilewallet.R;
import crystal.util.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VirtualPunchActivity extends Activity implements Runnable,View.OnTouchListener{
	private ViewGroup layout;
	private TextView textTime; 
	private Handler handler;
	/**
	 * Locale.US keeps month names and AM/PM in English whatever the device language is.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy  hh:mm:ss a", Locale.US);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests after
		// content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.virtual_punch_layout);
		textTime = (TextView) findViewById(R.id.textTime);
		handler =new Handler();
		layout = (ViewGroup) findViewById(R.id.layout);
		layout.setOnTouchListener(this);
		showTime();
	}
	/** shows the current time and schedules the next update in one second */
	public void showTime() {
		textTime.setText(formatter.format(new Date()));
		handler.postDelayed(this, 1000);
	}

	@Override
	public void run() {
		showTime();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(this);
		super.onDestroy();
	}
		
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_UP){
			DialogHelper.showDialog(this, null,"Punch successfully.", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		}
		
		// Returning true for every event, including ACTION_DOWN, keeps the gesture routed to this
		// listener, so ACTION_UP arrives.
		return true;
	}
}

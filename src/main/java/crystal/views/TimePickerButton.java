package crystal.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import crystal.util.DateTimeHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * Button that shows a time of day (DateTimeHelper.TimeFormat) and opens a time picker on a click.
 * The time is null until one is picked. It is the picked hour and minute on 1 January 1970, like
 * a time parsed with TimeFormat, so two picked times compare by time of day.
 */
public class TimePickerButton extends Button implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
	private Date time;

	public TimePickerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public Date getTime() {
		return time;
	}

	/**
	 * The picker starts at the shown time, or now when there is none.
	 */
	@Override
	public void onClick(View v) {
		DateTimeHelper.showTimePicker(getContext(), this, this);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		time = calendar.getTime();
		setText(DateTimeHelper.TimeFormat.format(time));
	}
}

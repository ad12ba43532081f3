package crystal.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import crystal.util.DateTimeHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * Button that shows a date (DateTimeHelper.DateFormat) and opens a date picker on a click. The
 * date is null until one is set or picked; a picked date is at 00:00.
 */
public class DatePickerButton extends Button implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
	private Date date;
	private OnDateChangedListener onDateChangedListener;

	public DatePickerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Does not call the OnDateChangedListener, which hears only of dates the user picks.
	 */
	public void setDate(Date date) {
		this.date = date;
		setText(date == null ? "" : DateTimeHelper.DateFormat.format(date));
	}

	public void setOnDateChangedListener(OnDateChangedListener onDateChangedListener) {
		this.onDateChangedListener = onDateChangedListener;
	}

	/**
	 * The picker starts at the shown date, or today when there is none.
	 */
	@Override
	public void onClick(View v) {
		DateTimeHelper.showDatePicker(getContext(), this, this);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, monthOfYear, dayOfMonth);
		setDate(calendar.getTime());
		if (onDateChangedListener != null) {
			onDateChangedListener.onDateChanged(date);
		}
	}

	public interface OnDateChangedListener {
		void onDateChanged(Date date);
	}
}

/*
 * Date and time helpers for Android forms. Values are read from and written back to TextViews
 * through SimpleDateFormat, falling back to the current time when text is missing or won't parse.
 * Picker dialogs update a captured Calendar and then forward the user's choice to an optional
 * listener. Calendar utilities strip or merge time fields in the default time zone.
 * MonthYearKeyListener works as both a key listener and a TextWatcher: its filter rejects
 * keystrokes that can't form MM/YYYY, and afterTextChanged reformats the whole text, with the
 * shared self flag stopping the two from reacting to each other.
 */
package crystal.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import crystal.android.library.R;
import crystal.views.HorizontalScrollSpinner2;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class DateTimeHelper {
	public static final long DAY_TO_MILLISECOND = 24 * 60 * 60 * 1000;
	public static final int MIN_TO_MILLISECOND = 60 * 1000;
	public static final int DAY_TO_MIN = 24 * 60;

	/**
	 * Pads to two integer digits, so 7 becomes "07"; getDurationString uses it for hours and
	 * minutes.
	 */
	public static NumberFormat TwoDigitsFormat = numberFormat();

	public static final SimpleDateFormat DateFormat = Constants.DATE_FORMAT;
	public static final SimpleDateFormat TimeFormat = Constants.HH_MM_12_HOURS;
	public static Date EPOCH_IN_TIME_ZONE;
	static {
		try {
			EPOCH_IN_TIME_ZONE = TimeFormat.parse("12:00 AM");
		} catch (Exception e) {
		}
	}

	public static void showDatePicker(Context context,
			final TextView textView,
			final DatePickerDialog.OnDateSetListener listener,
			final SimpleDateFormat format) {
		Date currentDate;
		// A null TextView or unparseable text both fall back to the current date, so the dialog
		// always opens on a valid day.
		try {
			if (textView != null) {
				currentDate = format.parse(textView.getText().toString());
			} else {
				currentDate = new Date();
			}
		} catch (Exception e) {
			Date date = new Date();
			currentDate = date;
		}
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);

		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog picker = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The Calendar still holds the time of day from the parsed text, so only
						// the date part changes before it is formatted back into the TextView.
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.YEAR, year);
						if (textView != null) {
							textView.setText(format.format(calendar.getTime()));
						}
						if (listener != null) {
							listener.onDateSet(view, year, monthOfYear,
									dayOfMonth);
						}
					}
				}, year, monthOfYear, dayOfMonth);
		picker.show();
	}

	public static void showDatePicker(Context context, final TextView textView,
			final DatePickerDialog.OnDateSetListener listener) {
		showDatePicker(context, textView, listener, DateFormat);
	}

	public static void showTimePicker(Context context,
			final TextView textView,
			final TimePickerDialog.OnTimeSetListener listener) {
		showTimePicker(context, textView, listener, TimeFormat);
	}

	public static void showTimePicker(Context context, final TextView textView,
			final TimePickerDialog.OnTimeSetListener listener,
			final SimpleDateFormat format) {
		Date currentDate;
		try {
			if (textView != null) {
				currentDate = format.parse(textView.getText().toString());
			} else {
				currentDate = new Date();
			}
		} catch (Exception e) {
			Date date = new Date();
			currentDate = date;
		}
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);

		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		TimePickerDialog picker = new TimePickerDialog(context,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// The Calendar is updated only when there is a TextView to write to; the
						// listener gets the raw hour and minute either way.
						if (textView != null) {
							calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
							calendar.set(Calendar.MINUTE, minute);
							textView.setText(format.format(calendar.getTime()));
						}
						if (listener != null) {
							listener.onTimeSet(view, hourOfDay, minute);
						}
					}
				}, hourOfDay, minute, false);
		picker.show();
	}

	/**
	 * Unlike the TextView overloads, this needs a non-null currentDate, has no fallback, and
	 * ignores format; it only seeds the dialog and forwards the choice.
	 */
	public static void showTimePicker(Context context,
			final Date currentDate,
			final TimePickerDialog.OnTimeSetListener listener,
			final SimpleDateFormat format) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);

		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		TimePickerDialog picker = new TimePickerDialog(context,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						if (listener != null) {
							listener.onTimeSet(view, hourOfDay, minute);
						}
					}
				}, hourOfDay, minute, false);
		picker.show();
	}

	public static Date getDate(TextView textView) {
		return getDate(textView, DateFormat);
	}

	public static Date getDate(TextView textView, SimpleDateFormat format) {
		Date date;
		try {
			// Only ParseException is caught, so unparseable text yields the current date and time,
			// while a null TextView is not handled.
			date = format.parse(textView.getText().toString());
		} catch (ParseException e2) {
			date = new Date();
		}
		return date;
	}

	public static Date getTime(TextView textView) {
		return getTime(textView, TimeFormat);
	}

	public static Date getTime(TextView textView, SimpleDateFormat format) {
		Date date;
		try {
			date = format.parse(textView.getText().toString());
		} catch (ParseException e2) {
			date = new Date();
		}
		return date;
	}

	/**
	 * Takes a duration in milliseconds; for example, 90,000,000 ms is 1500 minutes, which is 1 day
	 * with 60 minutes left over, giving "1Day 01:00", while 5 minutes gives "00:05".
	 */
	public static String getDurationString(int duration) {
		String Result = "";
		int totalMinutes = duration / MIN_TO_MILLISECOND;
		int totalDays = totalMinutes / (DAY_TO_MIN);
		if (totalDays > 0) {
			Result += totalDays + (totalDays == 1 ? "Day" : "Days") + " ";
		}
		int hours = (totalMinutes % (DAY_TO_MIN)) / 60;
		int minutes = (totalMinutes % (DAY_TO_MIN)) % 60;
		Result += (TwoDigitsFormat.format(hours) + ":" + TwoDigitsFormat
				.format(minutes));
		return (Result);
	}

	private static NumberFormat numberFormat() {
		NumberFormat format = NumberFormat.getIntegerInstance();
		format.setMinimumIntegerDigits(2);
		return format;
	}

	/**
	 * Keeps the year, month and day from date and takes the hour and minute from time; for
	 * example, 5 March 10:00:30 merged with 14:45:20 and isSecondZero true gives 5 March 14:45:00.
	 * Milliseconds always come from date.
	 */
	public static Date mergeDateTime(Date date, Date time, boolean isSecondZero) {
		Calendar dateCalendar = Calendar.getInstance();
		Calendar timeCalendar = Calendar.getInstance();
		dateCalendar.setTime(date);
		timeCalendar.setTime(time);

		dateCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
		dateCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
		if (isSecondZero) {
			dateCalendar.set(Calendar.SECOND, 0);
		} else {
			dateCalendar.set(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));
		}
		return dateCalendar.getTime();
	}

	public static Date getTodayDate() {
		return getDatePart(new Date());
	}

	public static Date getDatePart(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return getDatePart(calendar).getTime();
	}

	/**
	 * Changes the given Calendar in place and returns the same instance, so callers that need the
	 * original time must pass a copy.
	 */
	public static Calendar getDatePart(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/**
	 * Compares day, month and year in the default time zone, so two instants on the same calendar
	 * day match whatever their times.
	 */
	public static boolean isSameDate(Date date1, Date date2) {
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTime(date1);
		c2.setTime(date2);
		return c1.get(Calendar.DATE) == c2.get(Calendar.DATE)
				&& c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
				&& c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
	}

	/**
	 * Starts from today's midnight and adds days through Calendar, so negative values go back and
	 * month or year boundaries roll over correctly.
	 */
	public static Date getTodayDate(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(getTodayDate());
		calendar.add(Calendar.DATE, days);
		return calendar.getTime();
	}

	public static Date getNow(boolean withSecAndMS) {
		Calendar calendar = Calendar.getInstance();
		// When false, the time is cut to whole minutes.
		if (!withSecAndMS) {
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		}
		return calendar.getTime();
	}

	public static void showMonthDatePicker(Context context, Date currentDate,
			final DatePickerDialog.OnDateSetListener listener) {
		showMonthDatePicker(context, 1990, 2050, currentDate, listener);
	}

	public static void showMonthDatePicker(final Context context,
			final int startYear, final int endYear, Date currentDate,
			final DatePickerDialog.OnDateSetListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.month_year_picker_layout, null,
				false);
		final HorizontalScrollSpinner2 spinnerMonth = (HorizontalScrollSpinner2) view
				.findViewById(R.id.spinnerMonth);
		final HorizontalScrollSpinner2 spinnerYear = (HorizontalScrollSpinner2) view
				.findViewById(R.id.spinnerYear);
		ArrayList<String> months = new ArrayList<String>(
				Arrays.asList(context.getResources().getStringArray(
						R.array.MonthsNames)));
		ArrayAdapter<String> adapterMonth = new ArrayAdapter<String>(context,
				R.layout.month_year_spinner_item, months);
		spinnerMonth.setAdapter(adapterMonth);
		ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(context,
				R.layout.month_year_spinner_item, new ArrayList<String>());
		for (int i = startYear; i <= endYear; i++) {
			yearAdapter.add(i + "");
		}
		spinnerYear.setAdapter(yearAdapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Pick Month and Year");
		builder.setView(view);
		Calendar calendar = Calendar.getInstance();
		if (currentDate != null) {
			calendar.setTime(currentDate);
		}
		int month = calendar.get(Calendar.MONTH);
		// The year spinner lists startYear to endYear in order, so a year's index is its offset:
		// 2024 with startYear 1990 is index 34.
		int year = calendar.get(Calendar.YEAR) - startYear;
		// An ArrayIndexOutOfBoundsException from an out-of-range index is swallowed, so a date
		// outside the year range still opens the dialog.
		try {
			spinnerMonth.setSelectedIndex(month);
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		try {
			spinnerYear.setSelectedIndex(year);
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int m = spinnerMonth.getSelectedIndex();
				int y = spinnerYear.getSelectedIndex();
				int month = m;
				// Turns the spinner index back into a year by adding startYear; the month index is
				// already zero-based like Calendar.MONTH.
				int year = y + startYear;
				if (listener != null) {
					// Listeners get a null view and a day of 0, so they must use only the year and
					// month.
					listener.onDateSet(null, year, month, 0);
				}
			}
		});

		builder.setNegativeButton("Cancel", null);
		builder.show();
	}

	/**
	 * Meant to be installed both as the key listener and as a TextWatcher on the same field, so
	 * filtering and reformatting work together.
	 */
	public static class MonthYearKeyListener extends NumberKeyListener implements TextWatcher{
		public static final char[] ACCEPTABLE = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '/'};
		@Override
		public int getInputType() {
			return InputType.TYPE_CLASS_NUMBER;
		}

		@Override
		protected char[] getAcceptedChars() {
			return ACCEPTABLE;
		}

		// Restricts typed input to a valid MM/YYYY month and year
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// The parent filter drops characters not in ACCEPTABLE and returns null when it
			// removes nothing, which is why null is replaced by source below.
			CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
			// The rules apply only to text appended at the end and not during this class's own
			// reformatting; edits in the middle go through with only the character filter.
			if(!self && (dstart == dest.length())){
				if(filtered == null){
					filtered = source;
				}
				// The first character can only be 0 or 1, since a month's tens digit is never
				// higher; returning "" rejects the key and null accepts it.
				if(dstart == 0 && dest.length() == 0 && filtered.length() == 1){
					if(!filtered.toString().equals("0") && !filtered.toString().equals("1")){
						return "";
					}
					else{
						return null;
					}
				}
				else if(dstart == 1 && dest.length() == 1 && source.length() == 1){
					// The second digit must complete a month from 01 to 12: after 0 any of 1 to 9,
					// after 1 only 0 to 2.
					if((dest.toString().equals("0") && filtered.toString().matches("[1-9]"))
					|| (dest.toString().equals("1") && filtered.toString().matches("[0-2]"))){
						return null;
					}
					else{
						return "";
					}
				}
				else if (filtered.toString().contains("/") && (dest.length() >= 3)) {
					return "";
				}
				else if(dest.length() == 2 || dest.length() == 3){
					String replace = filtered.toString().replace("/", "");
					filtered = replace.substring(0, Math.min(4, replace.length()));
				}
				else if ((dest.length() == 7) || (!dest.toString().contains("/") && (dest.length() == 6))) {
					return "";
				}
				else if(filtered.equals(source)){
					return null;
				}
				else{
					return filtered;
				}
			}
			else{
				return filtered;
				
			}
			return filtered;
		}
		
		/**
		 * True only while afterTextChanged is replacing the text, so the filter rules and the
		 * watcher skip the change they cause themselves.
		 */
		private boolean self = false;
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		public void afterTextChanged(Editable s) {
			if (!self){
				self = true;
				String format = format(s.toString());
				// The whole content is replaced, so typed digits such as "122024" become
				// "12/2024".
				s.replace(0, s.length(), format);
				self = false;
			}
		}

		// Rebuilds the text as MM/YYYY from at most six digits
		private String format(String s) {
			String s1 = "";
			// Slashes are removed first, so the month and year are rebuilt from digits alone and
			// an existing separator is never doubled.
			s = s.replaceAll("/", "");
			s = s.substring(0, Math.min(6, s.length()));
			String month = s.substring(0, Math.min(2, s.length()));
			s1 += month;
			// The separator appears only after the third digit, so "12" stays "12" and "120"
			// becomes "12/0".
			if(month.length() == 2 && s.length() > 2){
				s1 += "/";
				s1 += s.substring(2, Math.min(6, s.length()));
			}
			return s1;
		}
	}

}

package crystal.mobilewallet.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import crystal.mobilewallet.R;

/**
 * Lists colour legends (a swatch and its meaning) and shows them in a "Legend" dialog.
 */
public class LegendAdapter extends BaseAdapter {
	private LegendItem[] items = new LegendItem[0];

	/**
	 * Shows the items, in the order given, in a dialog closed by OK.
	 */
	public void showLegend(Context context, LegendItem... items) {
		this.items = items;
		notifyDataSetChanged();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Legend");
		builder.setAdapter(this, null);
		builder.setPositiveButton("OK", null);
		builder.setCancelable(true);
		builder.show();
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public LegendItem getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The rows are only read, never picked.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.util_legend_item, parent, false);
		}
		LegendItem item = getItem(position);
		// The outline keeps light colours, such as white, visible against the dialog.
		GradientDrawable swatch = new GradientDrawable();
		swatch.setColor(item.color);
		int stroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, parent.getResources().getDisplayMetrics());
		swatch.setStroke(Math.max(stroke, 1), 0xFF808080);
		convertView.findViewById(R.id.util_legend_color).setBackgroundDrawable(swatch);
		((TextView) convertView.findViewById(R.id.util_legend_text)).setText(item.text);
		return convertView;
	}

	public static class LegendItem {
		public int color;
		public String text;

		public LegendItem(int color, String text) {
			this.color = color;
			this.text = text;
		}
	}
}

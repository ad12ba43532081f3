/*
 * Robolectric tests that run the app's custom views under native graphics on one activity. Each
 * test builds a view, sizes it through the layout helper, and checks its child bounds, scroll
 * offsets, row colors, drawn border lines or text. The helper must run before any bounds are read.
 * Two tests use the activity's window or main looper to see later layout passes.
 */
package crystal.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import crystal.android.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own activity; setup() takes
	 * it through creation and resume, and the second table test also sets its content view.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Exact measure specs make the view take exactly width by height, whatever its layout params
	 * ask for, and layout at the origin gives it bounds without a window.
	 */
	private static void layout(View view, int width, int height) {
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	@Test
	public void tableViewShowsRowsUnderHeaderAndScrollsHeaderWithBody() {
		TableView table = new TableView(activity);
		table.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		List<TableView.TableRow> header = new ArrayList<TableView.TableRow>();
		header.add(new TableView.TableRow(new TableView.TableCell[] { new TableView.TableCell(table, "Date", null),
				new TableView.TableCell(table, "Employee name", null), new TableView.TableCell(table, "Hours", null) }));
		List<TableView.TableRow> content = new ArrayList<TableView.TableRow>();
		for (int i = 0; i < 30; i++) {
			content.add(new TableView.TableRow(new TableView.TableCell[] { new TableView.TableCell(table, "0" + i + "/03/2024", null),
					new TableView.TableCell(table, "A rather long employee name " + i, null), new TableView.TableCell(table, "8:" + i, null) }));
		}
		table.setData(header, content);
		layout(table, 300, 400);

		// The table's first child scrolls the header and its second child is the body.
		View headerScroll = table.getChildAt(0);
		TwoDScrollView body = (TwoDScrollView) table.getChildAt(1);
		assertEquals(headerScroll.getBottom(), body.getTop());
		// In every column, each content cell keeps the header cell's left and right edges, and
		// rows stack with no gap. The first row starts at 0, which is the top of the body.
		for (int column = 0; column < 3; column++) {
			int left = header.get(0).cells[column].getBounds().left;
			int right = header.get(0).cells[column].getBounds().right;
			assertTrue(right > left);
			for (int row = 0; row < content.size(); row++) {
				TableView.TableCell cell = content.get(row).cells[column];
				assertEquals(left, cell.getBounds().left);
				assertEquals(right, cell.getBounds().right);
				assertEquals(row == 0 ? 0 : content.get(row - 1).cells[column].getBounds().bottom, cell.getBounds().top);
			}
		}

		// Scrolling the body to (60, 200) moves the header to x 60 only, so the header stays at y
		// 0 while following the columns.
		body.scrollTo(60, 200);
		assertEquals(60, body.getScrollX());
		assertEquals(200, body.getScrollY());
		assertEquals(60, headerScroll.getScrollX());
		assertEquals(0, headerScroll.getScrollY());
	}

	@Test
	public void tableViewMeasuresShortRowsAndOverlongSpansAndLaysOutNewData() {
		TableView table = new TableView(activity);
		table.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		List<TableView.TableRow> header = new ArrayList<TableView.TableRow>();
		header.add(new TableView.TableRow(new TableView.TableCell[] { new TableView.TableCell(table, "Date", null),
				new TableView.TableCell(table, "Hours", null), new TableView.TableCell(table, "Note", null) }));
		List<TableView.TableRow> content = new ArrayList<TableView.TableRow>();
		content.add(new TableView.TableRow(new TableView.TableCell[] { new TableView.TableCell(table, "01/03/2024", null),
				new TableView.TableCell(table, "8:00", null), new TableView.TableCell(table, "On time", null) }));
		// The last row covers one of the three columns, and its cell spans two rows more than there
		// are.
		TableView.TableCell total = new TableView.TableCell(table, "Total 8:00", null).setRowSpan(3);
		content.add(new TableView.TableRow(new TableView.TableCell[] { total }));
		table.setData(header, content);
		layout(table, 300, 400);

		// The one-cell row sits under row 0 in the first column. Its height is one line of text
		// plus padding above and below, not three rows, because its span runs past the last row.
		assertEquals(content.get(0).cells[0].getBounds().bottom, total.getBounds().top);
		assertEquals(content.get(0).cells[0].getBounds().right, total.getBounds().right);
		assertEquals(total.getTextHeight() + 2 * total.getPadding(), total.getBounds().height());

		// New rows given after the table was laid out in a window get bounds on the next pass.
		activity.setContentView(table);
		// Idling the main looper runs the layout pass queued by setContentView, so the table is
		// laid out in a window before its data changes.
		shadowOf(Looper.getMainLooper()).idle();
		List<TableView.TableRow> filtered = new ArrayList<TableView.TableRow>();
		filtered.add(new TableView.TableRow(new TableView.TableCell[] { new TableView.TableCell(table, "02/03/2024", null),
				new TableView.TableCell(table, "7:30", null), new TableView.TableCell(table, "Late", null) }));
		// Data set after layout gets bounds on the next looper pass, with no call to the layout
		// helper.
		table.setData(header, filtered);
		shadowOf(Looper.getMainLooper()).idle();
		for (TableView.TableCell cell : filtered.get(0).cells) {
			// The bounds string is the failure message, so a zero-sized cell shows its rectangle.
			assertTrue(cell.getBounds().toShortString(), cell.getBounds().width() > 0 && cell.getBounds().height() > 0);
		}
	}

	@Test
	public void noRecordListViewStripesRecycledRowsByTheirNewPosition() {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < 40; i++) {
			items.add("Record " + i);
		}
		NoRecordListView list = new NoRecordListView(activity, null);
		// Forty rows at a 200px height give more rows than fit, so scrolling reuses row views for
		// new positions.
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		layout(list, 300, 200);
		list.scrollListBy(60);

		int odd = activity.getResources().getColor(R.color.odd_list_color);
		int even = activity.getResources().getColor(R.color.even_list_color);
		// After scrolling 60px the first visible position is past 0, so the colors are checked on
		// rows reused for later positions.
		assertTrue(list.getFirstVisiblePosition() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Position 0 counts as odd, as in NoRecordListView.refreshColors.
			int expected = (list.getFirstVisiblePosition() + i) % 2 == 0 ? odd : even;
			assertEquals("row " + (list.getFirstVisiblePosition() + i), expected, ((ColorDrawable) list.getChildAt(i).getBackground()).getColor());
		}
	}

	@Test
	public void borderTableViewLaysOutVisibleChildrenInEqualCellsAndDrawsBorders() {
		// The attribute set asks for 3 columns and a 1px border.
		BorderTableView grid = new BorderTableView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.column_count, "3").addAttribute(R.attr.border_width, "1px").build());
		for (int i = 0; i < 5; i++) {
			grid.addView(new View(activity));
		}
		// The GONE child takes no cell, so children 0, 2, 3 and 4 fill the first four cells.
		grid.getChildAt(1).setVisibility(View.GONE);
		layout(grid, 301, 201);

		// 4 visible children in 3 columns give 2 rows of 99 x 99 cells, with a 1px border around each.
		int[][] expected = { { 1, 1, 100, 100 }, { 101, 1, 200, 100 }, { 201, 1, 300, 100 }, { 1, 101, 100, 200 } };
		for (int i = 0; i < 4; i++) {
			// Index i maps to children 0, 2, 3 and 4, skipping the GONE child.
			View child = grid.getChildAt(i == 0 ? 0 : i + 1);
			assertEquals(expected[i][0], child.getLeft());
			assertEquals(expected[i][1], child.getTop());
			assertEquals(expected[i][2], child.getRight());
			assertEquals(expected[i][3], child.getBottom());
		}

		final List<String> lines = new ArrayList<String>();
		// The canvas records each drawLine call as integer end points instead of painting.
		grid.draw(new Canvas(Bitmap.createBitmap(301, 201, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, android.graphics.Paint paint) {
				lines.add((int) startX + "," + (int) startY + "-" + (int) stopX + "," + (int) stopY);
			}
		});
		// Horizontal lines at y 0, 100 and 200 span the full 301 width, then vertical lines at x
		// 0, 100, 200 and 300 span the full 201 height, in that order.
		assertEquals("[0,0-301,0, 0,100-301,100, 0,200-301,200, 0,0-0,201, 100,0-100,201, 200,0-200,201, 300,0-300,201]", lines.toString());
	}

	@Test
	public void iconTextButtonShowsIconAndTextFromAttributes() {
		IconTextButton button = new IconTextButton(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.text, "Apply leave").addAttribute(R.attr.src, "@android:drawable/ic_menu_add")
				.addAttribute(R.attr.position, "top").build());
		layout(button, 200, 200);

		assertEquals(LinearLayout.VERTICAL, button.getOrientation());
		ImageView icon = (ImageView) button.getChildAt(0);
		TextView text = (TextView) button.getChildAt(1);
		assertTrue(icon.getDrawable() != null);
		// getIcon returns the same drawable instance the image view shows.
		assertTrue(icon.getDrawable() == button.getIcon());
		assertEquals("Apply leave", text.getText().toString());
		assertTrue(text.getTop() >= icon.getBottom());
	}

	@Test
	public void decimalEditTextKeepsValueAndAcceptsEditsWithinLimits() {
		// The default locale is restored in finally, so the German locale set here does not carry
		// over into other code run afterwards.
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMANY);
			DecimalEditText amount = new DecimalEditText(activity, null);
			amount.setValue(1234.5);
			// Under the German locale, whose decimal separator is a comma, the text still uses a
			// dot and reads back as 1234.5.
			assertEquals("1234.5", amount.getText().toString());
			assertEquals(1234.5, amount.getValue(), 0);
		} finally {
			Locale.setDefault(locale);
		}

		DecimalEditText digits = new DecimalEditText(activity, null);
		digits.setText("12");
		// The one-digit limit is set after "12" is already in place, and deleting the second digit
		// is still accepted, leaving "1".
		digits.setMaxIntDigits(1);
		digits.getText().delete(1, 2);
		assertEquals("1", digits.getText().toString());

		DecimalEditText limited = new DecimalEditText(activity, null);
		limited.setMaxIntDigits(5);
		limited.setMaxFractionDigits(2);
		limited.setText("12.34");
		// The insert gives "912.34", with 3 integer digits within the limit of 5 and 2 fraction
		// digits within 2, so it is kept.
		limited.getText().insert(0, "9");
		assertEquals("912.34", limited.getText().toString());
	}
}

/*
 * Exercises the TDS declaration screen end to end: openForm opens DeclarationActivity from the EIP
 * drawer and waits for its rows, subsection finds a row by the start of its title, and the tests
 * type amounts or use the attachment, house-rent and housing-property screens. declareForm then
 * sends the form and waits for the success dialog. Results are checked on the form's views and,
 * through declared, in the JSON record the server keeps under "tdsDeclarations" for employee id
 * "101". Child screens are started for a result; each one is built with the form's request intent,
 * and its result code and intent are handed back with receiveResult.
 */
package crystal.mobilewallet.eip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import crystal.mobilewallet.AddAttachementsActivity;
import crystal.mobilewallet.DeclarationActivity;
import crystal.mobilewallet.HouseRentPaidActivity;
import crystal.mobilewallet.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;

/** The TDS declaration. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeclarationTest extends EipTestBase {

	/** Amounts entered (no more than two children; a row without an id takes none), an attachment added, the form kept across a restart and declared. */
	@Test
	public void declare() throws Exception {
		// The form is kept through its controller so declare can recreate it later.
		ActivityController<DeclarationActivity> controller = openForm();
		DeclarationActivity form = controller.get();
		// The "Keep each receipt" row shows no amount field.
		assertEquals(View.GONE, subsection(form, "Keep each receipt").findViewById(R.id.amountEdText).getVisibility());
		amount(form, "Life Insurance Premium", "25000");
		((EditText) subsection(form, "Children in school").findViewById(R.id.normalEdittext)).setText("3");
		// With 3 children the declare is refused with this toast, so nothing is sent.
		shadowOf(form).clickMenuItem(R.id.action_declare);
		assertEquals("Child education only 2 children are eligible", lastToast());
		((EditText) subsection(form, "Children in school").findViewById(R.id.normalEdittext)).setText("2");

		// The attachment button is visible on the life insurance row.
		View attach = subsection(form, "Life Insurance Premium").findViewById(R.id.attachementsBtn);
		assertEquals(View.VISIBLE, attach.getVisibility());
		attach.performClick();
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		AddAttachementsActivity attachments = Robolectric.buildActivity(AddAttachementsActivity.class, request.intent).setup().get();
		browse(attachments, chosenFile("lic_receipt.pdf", "LIC premium receipt"));
		attachments.findViewById(R.id.buttonUpdate).performClick();
		// Passes the attachment screen's result back to the form by hand.
		shadowOf(form).receiveResult(request.intent, shadowOf(attachments).getResultCode(), shadowOf(attachments).getResultIntent());

		// recreate destroys and builds a new activity, so the form must be fetched again; the
		// entered amounts, count and attachment must survive it.
		controller.recreate();
		form = controller.get();
		settle();
		assertEquals("25000", text(form, "Life Insurance Premium", R.id.amountEdText));
		assertEquals("2", text(form, "Children in school", R.id.normalEdittext));
		declareForm(form);
		JsonObject declared = declared("101");
		// Subsection 21 holds the life insurance amount and 41 the children count.
		assertEquals(25000, amount(declared, 21), 0);
		assertEquals(2, amount(declared, 41), 0);
		// Files are stored Base64-encoded under a "2/21/lic_receipt.pdf" key; decoded, they give
		// the file's own text.
		assertEquals("LIC premium receipt", new String(Base64.getDecoder().decode(
				declared.getAsJsonObject("_files").get("2/21/lic_receipt.pdf").getAsString()), "UTF-8"));
	}

	/** The rent of each month, entered on its own screen, comes back to the form as the year's total and is declared. */
	@Test
	public void houseRent() throws Exception {
		DeclarationActivity form = openForm().get();
		// Touching the rent field, not typing, opens the month screen for a result.
		touch(subsection(form, "Rent paid in the year").findViewById(R.id.amountEdText), 20, 20);
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		ActivityController<HouseRentPaidActivity> controller = Robolectric.buildActivity(HouseRentPaidActivity.class, request.intent).setup();
		HouseRentPaidActivity rent = controller.get();
		ViewGroup months = (ViewGroup) rent.findViewById(R.id.layout);
		// One row per month.
		assertEquals(12, months.getChildCount());
		((EditText) months.getChildAt(0).findViewById(R.id.metroRentPaidEd)).setText("12000");
		((EditText) months.getChildAt(1).findViewById(R.id.nonMetroRentPaidEd)).setText("8000");
		// A restart keeps the typed months; the untouched metro field of the second month reads
		// "0".
		controller.recreate();
		rent = controller.get();
		months = (ViewGroup) rent.findViewById(R.id.layout);
		assertEquals("12000", ((EditText) months.getChildAt(0).findViewById(R.id.metroRentPaidEd)).getText().toString());
		assertEquals("0", ((EditText) months.getChildAt(1).findViewById(R.id.metroRentPaidEd)).getText().toString());
		assertEquals("8000", ((EditText) months.getChildAt(1).findViewById(R.id.nonMetroRentPaidEd)).getText().toString());
		rent.findViewById(R.id.buttonUpdate).performClick();
		shadowOf(form).receiveResult(request.intent, shadowOf(rent).getResultCode(), shadowOf(rent).getResultIntent());
		// The form gets the total of both columns across months: 12000 + 8000 = 20000.
		assertEquals("20000", text(form, "Rent paid in the year", R.id.amountEdText));

		declareForm(form);
		JsonObject declared = declared("101");
		assertEquals(20000, amount(declared, 11), 0);
		// The per-month rents go to the server too, in month order.
		JsonArray rents = declared.getAsJsonObject("Form").getAsJsonArray("RentPaid");
		assertEquals(12000, rents.get(0).getAsJsonObject().get("MetroPaid").getAsDouble(), 0);
		assertEquals(8000, rents.get(1).getAsJsonObject().get("NonMetroPaid").getAsDouble(), 0);
	}

	/** The housing-property calculator puts income in its row, and a loss in the interest row. */
	@Test
	public void housingProperty() throws Exception {
		DeclarationActivity form = openForm().get();
		touch(subsection(form, "Income From Housing Property").findViewById(R.id.amountEdText), 20, 20);
		AlertDialog calculator = ShadowAlertDialog.getLatestAlertDialog();
		// The expected figures fit 30% of (100000 − 10000) = 27000 and 90000 − 27000 − 50000 =
		// 13000 as income.
		enter(calculator, "100000", "10000", "50000");
		assertEquals("27000", ((TextView) calculator.findViewById(R.id.editTextAsRebate)).getText().toString());
		assertEquals("Income From House Property:", ((TextView) calculator.findViewById(R.id.income_textview)).getText().toString());
		calculator.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("13000", text(form, "Income From Housing Property", R.id.amountEdText));

		touch(subsection(form, "Interest On Housing Property").findViewById(R.id.amountEdText), 20, 20);
		calculator = ShadowAlertDialog.getLatestAlertDialog();
		// With interest 100000 the same steps give 90000 − 27000 − 100000 = −37000, a loss.
		enter(calculator, "100000", "10000", "100000");
		assertEquals("Intrest On House Property:", ((TextView) calculator.findViewById(R.id.income_textview)).getText().toString());
		calculator.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("-37000", text(form, "Interest On Housing Property", R.id.amountEdText));
		// A loss goes to the interest row and sets the income row to 0.
		assertEquals("0", text(form, "Income From Housing Property", R.id.amountEdText));
	}

	/** An attachment added, the same name refused, the file opened; once declared, opened from the server. */
	@Test
	public void attachments() throws Exception {
		EIPHomeActivity eip = openEip("asha", "asha123");
		DeclarationActivity form = openForm(eip).get();
		amount(form, "Public Provident Fund", "40000");
		subsection(form, "Public Provident Fund").findViewById(R.id.attachementsBtn).performClick();
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		AddAttachementsActivity attachments = Robolectric.buildActivity(AddAttachementsActivity.class, request.intent).setup().get();
		// The second pick, ppf_passbook.jpg, is refused and the list keeps only the first file.
		browse(attachments, chosenFile("ppf_passbook.pdf", "PPF passbook, page 12"));
		browse(attachments, chosenFile("ppf_passbook.jpg", "a photo of it"));
		assertEquals("File already added", lastToast());
		ListView list = (ListView) attachments.findViewById(R.id.list);
		assertEquals(Arrays.asList("ppf_passbook.pdf"), texts(list));
		tapRow(list, "ppf_passbook.pdf");
		// Tapping the row starts a viewer on the stored file.
		assertEquals("PPF passbook, page 12", opened(started(attachments)));
		attachments.findViewById(R.id.buttonUpdate).performClick();
		shadowOf(form).receiveResult(request.intent, shadowOf(attachments).getResultCode(), shadowOf(attachments).getResultIntent());
		declareForm(form);

		// The form is opened again from the same EIP screen, so the attachment now comes from the
		// declared data.
		form = openForm(eip).get();
		subsection(form, "Public Provident Fund").findViewById(R.id.attachementsBtn).performClick();
		attachments = Robolectric.buildActivity(AddAttachementsActivity.class, shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
		shadowOf(app).clearNextStartedActivities(); // the viewer comes after the download, not from the earlier starts
		tapRow((ListView) attachments.findViewById(R.id.list), "ppf_passbook.pdf");
		// The file is downloaded and then opened with the same content.
		assertEquals("PPF passbook, page 12", opened(started(attachments)));
	}

	/** Opens the declaration from EIP's drawer and waits for the form. */
	private ActivityController<DeclarationActivity> openForm() {
		// Signs in as asha each time.
		return openForm(openEip("asha", "asha123"));
	}

	private ActivityController<DeclarationActivity> openForm(EIPHomeActivity eip) {
		ActivityController<DeclarationActivity> controller = Robolectric.buildActivity(DeclarationActivity.class, drawer(eip, "Declaration")).setup();
		ViewGroup layout = (ViewGroup) controller.get().findViewById(R.id.layout);
		// The rows are added after setup returns, so the form is ready only once the layout has a
		// child.
		waitFor("the TDS form", () -> layout.getChildCount() > 0);
		return controller;
	}

	/** Picks a file with the attachments screen's browse item. */
	private static void browse(AddAttachementsActivity attachments, Intent file) {
		// The browse item starts a picker for a result, and that request is answered with
		// RESULT_OK and the chosen file's intent.
		shadowOf(attachments).clickMenuItem(R.id.action_browse);
		shadowOf(attachments).receiveResult(shadowOf(attachments).getNextStartedActivityForResult().intent, Activity.RESULT_OK, file);
		// Settling lets the screen act on the result before the caller looks at the list or toast.
		settle();
	}

	/** The text of the file a viewer intent opens. */
	private static String opened(Intent viewer) throws Exception {
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		// Reads the file at the viewer intent's data path as UTF-8 text.
		return new String(Files.readAllBytes(Paths.get(viewer.getData().getPath())), "UTF-8");
	}

	/** Annual rental value, municipal tax and interest paid, typed into the calculator. */
	private static void enter(AlertDialog calculator, String rentalValue, String tax, String interest) {
		((EditText) calculator.findViewById(R.id.editTextAnnualRentalValue)).setText(rentalValue);
		((EditText) calculator.findViewById(R.id.editTextMunicipalTax)).setText(tax);
		((EditText) calculator.findViewById(R.id.editTextInterestPaid)).setText(interest);
	}

	/** Declares the form from its menu and waits for the server's answer. */
	private void declareForm(DeclarationActivity form) {
		shadowOf(form).clickMenuItem(R.id.action_declare);
		// Success is known from the latest alert dialog's message; String.valueOf turns a missing
		// message into "null", which never matches.
		waitFor("the declaration", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "TDS Form Declared Successfully".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	/** The form the server holds for the employee, with its attached files. */
	private JsonObject declared(String employeeId) {
		return stored("tdsDeclarations", "EmployeeId", employeeId);
	}

	/**
	 * Walks every section's subsections and returns the first matching amount; no match fails the
	 * test.
	 */
	private static double amount(JsonObject declaration, int subSectionId) {
		for (JsonElement section : declaration.getAsJsonObject("Form").getAsJsonArray("Sections"))
			for (JsonElement sub : section.getAsJsonObject().getAsJsonArray("SubSections"))
				if (sub.getAsJsonObject().get("SubSectionId").getAsInt() == subSectionId)
					return sub.getAsJsonObject().get("Amount").getAsDouble();
		throw new AssertionError("no subsection " + subSectionId);
	}

	private static void amount(DeclarationActivity form, String subsection, String amount) {
		((EditText) subsection(form, subsection).findViewById(R.id.amountEdText)).setText(amount);
	}

	private static String text(DeclarationActivity form, String subsection, int field) {
		return ((TextView) subsection(form, subsection).findViewById(field)).getText().toString();
	}

	/** The form's row of the subsection whose name begins with the text. */
	private static View subsection(DeclarationActivity form, String name) {
		ViewGroup layout = (ViewGroup) form.findViewById(R.id.layout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			TextView title = (TextView) layout.getChildAt(i).findViewById(R.id.subsectionName);
			// Rows without a title are skipped; startsWith lets a short name match a longer title,
			// and the first matching row wins.
			if (title != null && title.getText().toString().startsWith(name))
				return layout.getChildAt(i);
		}
		// On failure the layout's texts are listed to show which rows exist.
		throw new AssertionError("no subsection " + name + " in " + texts(layout));
	}
}

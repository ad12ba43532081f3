/*
 * Robolectric tests that drive the EIP screens the way a person would, logging in through openEip
 * and moving through drawer entries, action-bar views, list rows and dialogs. Work done on the
 * device reaches the stub server only when syncInBackground runs. Each test therefore checks the
 * server first for the absence and then for the presence of the data through stored or
 * EipMethods.stored. Downloads, refreshes and syncs finish off the main thread, so results are
 * polled with waitFor rather than read at once. Dates come from LocalDate.now, so the expected
 * years and months follow the day the test runs.
 */
package crystal.mobilewallet.eip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import crystal.mobilewallet.R;
import crystal.mobilewallet.eip.beans.Policy;
import crystal.mobilewallet.eip.service.EIPService;
import crystal.webservice.IRequestListener;
import crystal.server.EipMethods;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** EIP's feed, polls, wishes, referrals, policies, magazines, payslips and PF. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EipTest extends EipTestBase {

	/** The feed by type (votes ordered first), a card swiped away (the next tap still opens a poll), the "More>>" row, and a refresh bringing a new announcement. */
	@Test
	public void feed() throws Exception {
		// The company's stored setting is changed before login, so the first sync that openEip
		// waits for carries it to the device.
		stored("companies", "CompanyId", "1").getAsJsonObject("_settings").addProperty("EIP_Card_2", "0");
		EIPHomeActivity eip = openEip("asha", "asha123");
		drawer(eip, "Home");
		ListView list = (ListView) eip.findViewById(R.id.list);
		// Index 3 is the view that the wishes test also uses to reach the birthday card of Vikram
		// Shah.
		eip.getSupportActionBar().setSelectedNavigationItem(3);
		// Lets the list rebuild for the newly selected view before its texts are read.
		settle();
		assertTrue(texts(list).contains("Vikram Shah (CD103)"));
		assertFalse(texts(list).contains("Annual day celebration"));

		eip.getSupportActionBar().setSelectedNavigationItem(0);
		View card = row(list, "The office will move to the new campus next month.");
		// Because x0 differs from x1, touch sends DOWN, MOVE and UP, which makes a horizontal
		// drag; on a 300-pixel-wide card it runs from x 20 to x 210.
		touch(card, 20, card.getWidth() * 0.7f);
		assertFalse(texts(list).contains("The office will move to the new campus next month."));
		eip.getSupportActionBar().setSelectedNavigationItem(1);
		touch(row(list, "Should we move to flexible working hours?"), 40, 40);
		AlertDialog vote = ShadowAlertDialog.getLatestAlertDialog();
		// A swipe that left the list still holding the gesture would swallow this tap, and then no
		// Vote dialog would appear.
		assertEquals("the first tap after the swipe opens the poll", "Vote", String.valueOf(shadowOf(vote).getTitle()));
		// Closes the poll without voting, so the feed can be navigated again.
		vote.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		eip.getSupportActionBar().setSelectedNavigationItem(0);
		// The More>> row of the combined view 0 switches the action bar to view 2, which the index
		// assertion checks.
		row(list, "More>>").performClick();
		settle();
		assertEquals(2, eip.getSupportActionBar().getSelectedNavigationIndex());
		assertTrue(texts(eip.getWindow().getDecorView()).contains("Announcement"));
		// The swiped card still shows in its own view, so the swipe hides it only from the
		// combined feed.
		assertTrue(texts(list).contains("The office will move to the new campus next month."));

		JsonObject news = new JsonObject();
		news.addProperty("AnnouncementId", 4);
		news.addProperty("Description", "The library opens on Monday.");
		// A FromDate of today in dd/MM/yyyy form and a far-off ToDate keep the announcement
		// current on any run date.
		news.addProperty("FromDate", LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
		news.addProperty("ToDate", "31/12/2099");
		news.addProperty("Active", true);
		news.addProperty("_mod", System.currentTimeMillis());
		EipMethods.stored(server, "announcements").add(news);
		// The refresh loads in the background, so the new text is awaited with waitFor rather than
		// asserted at once.
		shadowOf(eip).clickMenuItem(R.id.action_refresh);
		waitFor("the refreshed feed", () -> texts(list).contains("The library opens on Monday."));
		eip.getSupportActionBar().setSelectedNavigationItem(0);
		settle();
		List<String> all = texts(list);
		assertTrue(all.contains("The library opens on Monday."));
		// Even after the refresh, the card swiped earlier stays out of the combined feed.
		assertFalse(all.contains("The office will move to the new campus next month."));
	}

	/** A vote needs an opinion; it goes to the server with the next sync. */
	@Test
	public void vote() throws Exception {
		tapHomeRow(2, "Should we move to flexible working hours?");
		AlertDialog vote = ShadowAlertDialog.getLatestAlertDialog();
		// With no opinion chosen, OK only shows the toast, and the dialog stays open.
		vote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Select your opinion", lastToast());
		assertTrue(vote.isShowing());
		vote.findViewById(R.id.radioPositive).performClick();
		vote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(vote.isShowing());
		JsonObject poll = stored("polls", "PollingId", "1");
		// The server still holds its seeded count of 4, because the vote waits on the device for a
		// sync.
		assertEquals(4, poll.get("PositiveCount").getAsInt());

		syncInBackground();
		// After the sync the positive count is 4 + 1 = 5 and the negative count is unchanged at 1.
		assertEquals(5, poll.get("PositiveCount").getAsInt());
		assertEquals(1, poll.get("NegativeCount").getAsInt());
	}

	/** A colleague's profile from the birthday card, and wishes (none when blank) sent with the next sync. */
	@Test
	public void wishes() throws Exception {
		EIPHomeActivity eip = tapHomeRow(3, "Vikram Shah (CD103)");
		// The profile screen is built from the intent that the birthday row started; started waits
		// until that intent exists.
		ShowProfileAndSendWishes profile = Robolectric.buildActivity(ShowProfileAndSendWishes.class, started(eip)).setup().get();
		List<String> shown = texts(profile.getWindow().getDecorView());
		assertTrue(shown.containsAll(Arrays.asList("CD103", "Vikram", "Shah", "Finance", "FIN-02", "Associate")));

		shadowOf(profile).clickMenuItem(R.id.menuWishes);
		AlertDialog wish = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) wish.findViewById(R.id.editTextMessage)).setText("  ");
		wish.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Please fill all the values", lastToast());
		((EditText) wish.findViewById(R.id.editTextMessage)).setText("Happy birthday, Vikram!");
		wish.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Mail sent successfully", lastToast());
		assertTrue(profile.isFinishing());
		// The wish is only queued, so the server has no entry for CD103 until the sync.
		assertNull(stored("wishes", "EmployeeCode", "CD103"));

		syncInBackground();
		JsonObject sent = stored("wishes", "EmployeeCode", "CD103");
		assertEquals("Happy birthday, Vikram!", sent.get("Message").getAsString());
		assertEquals("birthday", sent.get("Type").getAsString());
		// The sender is the code of the logged-in asha, not of the colleague being wished.
		assertEquals("CD101", sent.get("From").getAsString());
	}

	/** A candidate referred to a job opening with a resume; the server receives the file with the next sync. */
	@Test
	public void referral() throws Exception {
		// Index 9 is the job-openings view; the tap opens the referral dialog for Android
		// developer.
		EIPHomeActivity eip = tapHomeRow(9, "Android developer");
		AlertDialog refer = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) refer.findViewById(R.id.editTextEmployeeName)).setText("Priya Nair");
		((EditText) refer.findViewById(R.id.editTextNumber)).setText("9811111111");
		((EditText) refer.findViewById(R.id.editTextCurrentlyWorkingin)).setText("Acme Soft");
		refer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Every text field is filled, so only the missing resume blocks the send.
		assertEquals("Please attach resume", lastToast());

		refer.findViewById(R.id.uploadBtn).performClick();
		// The upload button asks for a file; the request is taken off the shadow so its result can
		// be fed back.
		ShadowActivity.IntentForResult chooser = shadowOf(eip).getNextStartedActivityForResult();
		// chosenFile's Uri is returned as if the chooser had picked a file written under the app's
		// external Download directory.
		shadowOf(eip).receiveResult(chooser.intent, Activity.RESULT_OK, chosenFile("priya_resume.pdf", "Priya Nair, 6 years of Android"));
		settle();
		refer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Mail sent successfully", lastToast());
		assertFalse(refer.isShowing());

		syncInBackground();
		JsonObject referral = stored("referrals", "CandidateName", "Priya Nair");
		// JobId 1 is the opening that was tapped, as the seed numbers it.
		assertEquals("1", referral.get("JobId").getAsString());
		assertEquals("9811111111", referral.get("CandidatePhone").getAsString());
		assertEquals("Acme Soft", referral.get("CurrentEmployer").getAsString());
		JsonObject resume = referral.getAsJsonObject("ResumeFile");
		assertEquals("priya_resume.pdf", resume.get("FileName").getAsString());
		// The resume travels as Base64 in Data, and decoding it gives back the exact UTF-8 text
		// written by chosenFile.
		assertEquals("Priya Nair, 6 years of Android", new String(Base64.getDecoder().decode(resume.get("Data").getAsString()), "UTF-8"));
	}

	/** Opens EIP as asha and taps the row in the home screen's view of that action-bar index. */
	private EIPHomeActivity tapHomeRow(int view, String text) {
		EIPHomeActivity eip = openEip("asha", "asha123");
		drawer(eip, "Home");
		ListView list = (ListView) eip.findViewById(R.id.list);
		eip.getSupportActionBar().setSelectedNavigationItem(view);
		// Since x0 equals x1, touch sends only DOWN and UP at x 40 and half the row's height,
		// which is a tap.
		touch(row(list, text), 40, 40);
		return eip;
	}

	/** Policies and magazines listed; a tap downloads the file and opens it in a viewer. Two downloads at once each keep their own file. */
	@Test
	public void policiesAndMagazines() throws Exception {
		EIPHomeActivity eip = openEip("asha", "asha123");
		drawer(eip, "Policies");
		ListView list = (ListView) eip.findViewById(R.id.list);
		// The seed holds two policies, and both rows must be laid out before a row can be found by
		// its text.
		waitFor("the policies", () -> list.getChildCount() == 2);
		tapRow(list, "Travel Policy");
		Intent viewer = started(eip);
		assertViewer(viewer, "Travel_Policy.pdf");

		// Deleting the first download forces the two parallel downloads below to write their files
		// anew.
		new File(viewer.getData().getPath()).delete();
		List<File> downloaded = new ArrayList<>();
		IRequestListener<File> keep = new IRequestListener<File>() {
			public void onRequestCompleted(File file) {
				downloaded.add(file);
			}

			public void onRequestFailed(String message) {
				throw new AssertionError(message);
			}
		};
		// Both downloads start back to back on the same listener, and each completion adds its
		// file to the list.
		for (int i = 0; i < 2; i++)
			new EIPService(eip).DownloadPolicy((Policy) list.getItemAtPosition(i), keep);
		// The real sleep gives the download threads wall-clock time before polling begins.
		Thread.sleep(2000);
		waitFor("both policies", () -> downloaded.size() == 2);
		for (File file : downloaded)
			assertArrayEquals(file.getName(), Files.readAllBytes(Paths.get("stubs/server/files", file.getName())), Files.readAllBytes(file.toPath()));

		drawer(eip, "Magazines");
		ListView magazines = (ListView) eip.findViewById(R.id.list);
		waitFor("the magazines", () -> magazines.getChildCount() == 1);
		tapRow(magazines, "Crystal Times");
		assertViewer(started(eip), "Crystal_Times.pdf");
	}

	/** The intent opens the server's file of that name, as downloaded, in an app that views it. */
	private static void assertViewer(Intent viewer, String serverFile) throws Exception {
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		// The intent's Uri is read as a plain file path, so the viewer is handed a local copy of
		// the file.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files", serverFile)), Files.readAllBytes(Paths.get(viewer.getData().getPath())));
	}

	/** The payslip and tax sheet of January (a month the last twelve always hold) downloaded and opened. */
	@Test
	public void payslipAndTaxSheet() throws Exception {
		// January of last month's year always lies within the past twelve months: run in January
		// 2025, last month is December 2024, giving January 2024; run in March 2025, it gives
		// January 2025.
		String name = "January", year = String.valueOf(LocalDate.now().minusMonths(1).getYear());
		EIPHomeActivity eip = openEip("asha", "asha123");
		drawer(eip, "Payslip & Tax Sheet View");
		// Clicking the year card's outer layout expands it into its months.
		row((ListView) eip.findViewById(R.id.list), year).findViewById(R.id.outer).performClick();
		settle();
		// The month list sits inside layoutHRReport, apart from the list of years.
		ListView months = (ListView) eip.findViewById(R.id.layoutHRReport).findViewById(R.id.list);
		View row = row(months, name);
		row.findViewById(R.id.buttonPaySlip).performClick();
		// The downloaded name follows the form January-PaySlip -2024.pdf, with a space before the
		// dash.
		String payslip = viewed(started(eip), name + "-PaySlip -" + year + ".pdf");
		// The payslip and tax-sheet texts are matched with their PDF literal-string parentheses.
		assertTrue(payslip, payslip.contains("(Payslip for " + name + " " + year + ")") && payslip.contains("(Net pay: Rs. 48250.00)"));
		row.findViewById(R.id.buttonTaxSheet).performClick();
		String taxSheet = viewed(started(eip), name + "-TaxSheet -" + year + ".pdf");
		assertTrue(taxSheet, taxSheet.contains("(Tax sheet for " + name + " " + year + ")"));
	}

	/** PF details refreshed (the same year cards again), then a year's months with their PF. */
	@Test
	public void pfDetails() throws Exception {
		EIPHomeActivity eip = openEip("asha", "asha123");
		drawer(eip, "PF Details");
		ListView years = (ListView) eip.findViewById(R.id.list);
		int cards = years.getCount();
		shadowOf(eip).clickMenuItem(R.id.action_refresh);
		// The refresh shows a progress dialog, and its end is taken as the moment that dialog
		// hides.
		waitFor("the refresh", () -> !ShadowProgressDialog.getLatestDialog().isShowing());
		// The refresh must replace the year cards rather than add a second set.
		assertEquals(cards, years.getCount());
		row(years, String.valueOf(LocalDate.now().minusMonths(1).getYear())).findViewById(R.id.outer).performClick();
		settle();
		ListView months = (ListView) eip.findViewById(R.id.layoutHRReport).findViewById(R.id.list);
		List<String> shown = texts(row(months, "January"));
		// The amounts are shown with the rupee sign and thousands grouping.
		assertTrue(shown.toString(), shown.contains("Total PF: \u20b93,600.00") && shown.contains("\u20b91,800.00") && shown.contains("\u20b9550.50"));
	}

	/** The viewer intent's file, of that name, as text. */
	private static String viewed(Intent viewer, String name) throws Exception {
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(name, viewer.getData().getLastPathSegment());
		// ISO-8859-1 maps each byte to one character, so the text inside the PDF can be searched
		// without decoding errors.
		return new String(Files.readAllBytes(Paths.get(viewer.getData().getPath())), "ISO-8859-1");
	}
}

// Stands in for the app's server (stubs/server): the EIP methods WalletServer.call does not answer
// itself. Downloads (policy, magazine, payslip, tax sheet, TDS attachment) answer with the file's
// bytes: policies and magazines from stubs/server/files, payslips and tax sheets made from the
// employee's pay figures, attachments as they were declared. ReferJobOpening (the resume) and
// DeclareTDSForm (the form and a zip of its attachments) arrive as multipart, parsed here.
package crystal.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static crystal.server.Store.D;
import static crystal.server.Store.bean;
import static crystal.server.Store.i;
import static crystal.server.Store.s;
import static crystal.server.WalletServer.message;

/**
 * Answers an EIP request by switching on the method name. Downloads and made-up documents end in
 * one of the two file overloads, which turn missing data into a 404 reply. Every TDS method first
 * goes through declaration, which builds and stores an employee's form on first use. declare
 * rewrites that stored row in place, and taxSheet later reads its amounts back through
 * declaredTotal. Payslips and tax sheets are rendered by pdf.
 */
public class EipMethods {
	/**
	 * These capture the quoted name and filename of a part's Content-Disposition header.
	 */
	private static final Pattern NAME = Pattern.compile("; name=\"([^\"]*)\""), FILE = Pattern.compile("; filename=\"([^\"]*)\"");

	/**
	 * The IOException is rethrown unchecked, so callers need not declare it.
	 */
	static WalletServer.Reply call(WalletServer s, String method, JsonObject req, JsonObject me) {
		try {
			return answer(s, s.store, method, req, me);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Any method name the switch does not list gives null.
	 */
	private static WalletServer.Reply answer(WalletServer s, Store store, String method, JsonObject req, JsonObject me) throws IOException {
		switch (method) {
		case "EIP/DownloadPolicy":
			// An unknown id leaves the path null, which file answers with a 404.
			JsonObject policy = store.find("policies", "PolicyId", i(req, "id"));
			return file(policy == null ? null : s.files.resolve(s(policy, "PolicyFile")));
		case "EIP/DownloadMagazine":
			JsonObject magazine = store.find("magazines", "MagazineId", i(req, "id"));
			return file(magazine == null ? null : s.files.resolve(s(magazine, "Document")));
		case "EIP/DownloadPayslip":
		case "EIP/DownloadTaxSheet":
			// The download is built from the employee's payslip whose PayMonthYear equals the
			// request's. If none matches, the reply is a 404.
			for (JsonObject p : store.payslips(me))
				if (s(p, "PayMonthYear").equals(s(req, "PayMonthYear")))
					return file(method.endsWith("Payslip") ? payslip(store, me, p) : taxSheet(store, me, p));
			return file((byte[]) null);
		case "EIP/ReferJobOpening":
			// JobId arrives as text, so a value that is not a number throws NumberFormatException.
			JsonObject job = store.find("jobs", "JobOpeningsId", Integer.parseInt(s(req, "JobId")));
			if (job == null)
				return message("Job opening not found");
			// The request itself is stored as the referral, stamped with the referring employee.
			req.addProperty("ReferredBy", i(me, "EmployeeId"));
			store.add("referrals", req, "ReferralId");
			return message("Successful");
		case "EIP/GetTDSForm":
			WalletServer.Reply r = new WalletServer.Reply();
			// Reading the form creates the declaration on first use.
			r.body = declaration(store, me).get("Form");
			return r;
		case "EIP/DeclareTDSForm":
			return declare(store, me, req);
		case "EIP/DownloadTDSAttachment":
			// The key is SectionId/SubSectionId/file name, the same key declare writes. A missing
			// entry gives a 404.
			String data = s(declaration(store, me).getAsJsonObject("_files"), i(req, "SectionId") + "/" + i(req, "SubSectionId") + "/" + s(req, "File"));
			return file(data == null ? null : Base64.getDecoder().decode(data));
		}
		return null;
	}

	/** What the server holds of a kind (referrals, wishes, tdsDeclarations, ...), for a reader outside the package. */
	public static List<JsonObject> stored(WalletServer s, String kind) {
		// The list is read while holding the store's monitor.
		synchronized (s.store) {
			return s.store.list(kind);
		}
	}

	private static WalletServer.Reply file(Path path) throws IOException {
		// A null path, a missing file or a directory all give the 404 reply.
		return file(path == null || !Files.isRegularFile(path) ? null : Files.readAllBytes(path));
	}

	private static WalletServer.Reply file(byte[] bytes) {
		// The reply carries a message and status 404 instead of a file.
		if (bytes == null) {
			WalletServer.Reply r = message("File not found");
			r.status = 404;
			return r;
		}
		WalletServer.Reply r = new WalletServer.Reply();
		r.file = bytes;
		return r;
	}

	/** The parts of a multipart/form-data body: text parts as strings, file parts as {FileName, Data (base64)}. */
	static JsonObject multipart(String contentType, byte[] body) {
		// For example, "multipart/form-data; boundary=xyz" gives "--xyz". Quotes around the
		// boundary are dropped.
		String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		JsonObject parts = new JsonObject();
		// ISO-8859-1 maps each byte to one char and back, so binary file bodies survive the
		// substring and getBytes round trip.
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int start = part.indexOf("\r\n\r\n");
			Matcher name = NAME.matcher(part), file = FILE.matcher(part);
			// The preamble and the closing "--" piece have no blank line or no name, so they are
			// skipped.
			if (start < 0 || !name.find())
				continue;
			// This cuts off the blank-line separator and the CRLF before the next boundary. For
			// example, a part whose text after the headers is "hi\r\n" gives "hi".
			byte[] content = part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			// The filename must occur before the body, so "filename=" text inside a part's content
			// does not make it a file.
			if (file.find() && file.start() < start) {
				JsonObject f = new JsonObject();
				f.addProperty("FileName", file.group(1));
				f.addProperty("Data", Base64.getEncoder().encodeToString(content));
				parts.add(name.group(1), f);
			} else
				parts.addProperty(name.group(1), new String(content, StandardCharsets.UTF_8));
		}
		return parts;
	}

	/** The employee's TDS declaration: the form as last declared (at first the seed's sections, nothing declared) and the attached files. */
	private static JsonObject declaration(Store store, JsonObject me) {
		JsonObject row = store.find("tdsDeclarations", "EmployeeId", i(me, "EmployeeId"));
		// Once stored, the row is returned as it is. Later declarations edit this same object.
		if (row != null)
			return row;
		JsonObject form = bean("TDSForm", null);
		JsonElement open = store.company(me).get("_tdsOpen");
		// CanDeclare is false when the company has no _tdsOpen flag.
		form.addProperty("CanDeclare", open != null && open.getAsBoolean());
		JsonArray sections = new JsonArray();
		for (JsonObject section : store.list("tdsSections")) {
			JsonObject sec = bean("TDSSection", section);
			JsonArray subs = new JsonArray();
			for (JsonElement sub : section.getAsJsonArray("SubSections")) {
				JsonObject o = bean("TDSSubSection", sub.getAsJsonObject());
				// Each subsection starts at amount 0 with no attachments.
				o.addProperty("Amount", 0);
				o.add("Attachments", new JsonArray());
				subs.add(o);
			}
			sec.add("SubSections", subs);
			sections.add(sec);
		}
		form.add("Sections", sections);
		JsonArray rent = new JsonArray();
		// This finds the April that opens the financial year. In February, going back three months
		// lands in November of the previous year, so the result is April of that year. In May it
		// lands in February, so the result is April of the same year.
		LocalDate april = LocalDate.now().minusMonths(3).withMonth(4).withDayOfMonth(1);
		// This builds twelve rows, April to March, each labelled with the month name in US English
		// and the year.
		for (int m = 0; m < 12; m++) {
			JsonObject month = bean("RentPaid", null);
			month.addProperty("Month", april.plusMonths(m).getMonth().getDisplayName(TextStyle.FULL, Locale.US) + " " + april.plusMonths(m).getYear());
			month.addProperty("MetroPaid", 0);
			month.addProperty("NonMetroPaid", 0);
			rent.add(month);
		}
		form.add("RentPaid", rent);
		row = new JsonObject();
		row.addProperty("EmployeeId", i(me, "EmployeeId"));
		row.add("Form", form);
		row.add("_files", new JsonObject());
		return store.add("tdsDeclarations", row, "DeclarationId");
	}

	/**
	 * Stores the declared amounts, monthly rents and attachments. An attachment is either the name of
	 * one already held, or a reference {"Name", "File"} to an entry of the uploaded zip.
	 */
	private static WalletServer.Reply declare(Store store, JsonObject me, JsonObject req) throws IOException {
		JsonObject row = declaration(store, me), form = row.getAsJsonObject("Form"), held = row.getAsJsonObject("_files");
		WalletServer.Reply r = new WalletServer.Reply();
		// While declaration is closed, the reply is false with a Message header, and nothing
		// changes.
		if (!form.get("CanDeclare").getAsBoolean()) {
			r.body = new JsonPrimitive(false);
			return r.header("Message", "TDS declaration is closed");
		}
		Map<String, byte[]> zip = new HashMap<>();
		// Zip entries are read into memory by entry name, from the base64 Data of the Attachments
		// file part.
		if (req.has("Attachments"))
			try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(s(req.getAsJsonObject("Attachments"), "Data"))))) {
				for (ZipEntry e; (e = in.getNextEntry()) != null;)
					zip.put(e.getName(), in.readAllBytes());
			}
		// The Form part is the form as JSON text. Its subsections are indexed by SubSectionId
		// across all sections, so a repeated id keeps the last one.
		JsonObject declared = JsonParser.parseString(s(req, "Form")).getAsJsonObject(), files = new JsonObject();
		Map<Integer, JsonObject> subs = new HashMap<>();
		for (JsonElement sec : declared.getAsJsonArray("Sections"))
			for (JsonElement sub : sec.getAsJsonObject().getAsJsonArray("SubSections"))
				subs.put(i(sub.getAsJsonObject(), "SubSectionId"), sub.getAsJsonObject());
		// Only subsections already in the stored form are updated. Subsections that were not sent
		// keep their amount and attachments.
		for (JsonElement sec : form.getAsJsonArray("Sections"))
			for (JsonElement x : sec.getAsJsonObject().getAsJsonArray("SubSections")) {
				JsonObject sub = x.getAsJsonObject(), in = subs.get(i(sub, "SubSectionId"));
				if (in == null)
					continue;
				sub.add("Amount", in.get("Amount"));
				JsonArray names = new JsonArray();
				for (JsonElement a : in.getAsJsonArray("Attachments")) {
					String name = a.getAsString(), data;
					// A value starting with "{" refers to an entry of the uploaded zip. Anything
					// else names a file already held under this section and subsection.
					if (name.startsWith("{")) {
						JsonObject ref = JsonParser.parseString(name).getAsJsonObject();
						name = s(ref, "Name");
						data = zip.containsKey(s(ref, "File")) ? Base64.getEncoder().encodeToString(zip.get(s(ref, "File"))) : null;
					} else
						data = s(held, i(sec.getAsJsonObject(), "SectionId") + "/" + i(sub, "SubSectionId") + "/" + name);
					// An attachment whose data is not found is dropped from the list.
					if (data != null) {
						// files is rebuilt from scratch. Once it replaces _files, any held file
						// not listed again is gone.
						files.addProperty(i(sec.getAsJsonObject(), "SectionId") + "/" + i(sub, "SubSectionId") + "/" + name, data);
						names.add(name);
					}
				}
				sub.add("Attachments", names);
			}
		// Rents are copied by index, up to the shorter of the two arrays, and only the two paid
		// amounts are taken.
		if (declared.has("RentPaid"))
			for (int m = 0; m < form.getAsJsonArray("RentPaid").size() && m < declared.getAsJsonArray("RentPaid").size(); m++)
				for (String key : new String[] { "MetroPaid", "NonMetroPaid" })
					form.getAsJsonArray("RentPaid").get(m).getAsJsonObject().add(key, declared.getAsJsonArray("RentPaid").get(m).getAsJsonObject().get(key));
		row.add("_files", files);
		Store.touch(row);
		r.body = new JsonPrimitive(true);
		return r.header("Message", "Successful");
	}

	private static double declaredTotal(Store store, JsonObject me) {
		double total = 0;
		for (JsonElement sec : declaration(store, me).getAsJsonObject("Form").getAsJsonArray("Sections"))
			if (!"Child Education".equals(s(sec.getAsJsonObject(), "SectionName")))
				for (JsonElement sub : sec.getAsJsonObject().getAsJsonArray("SubSections"))
					total += sub.getAsJsonObject().get("Amount").getAsDouble();
		return total;
	}

	private static byte[] payslip(Store store, JsonObject me, JsonObject p) {
		return pdf(s(store.company(me), "CompanyName"), "Payslip for " + s(p, "PayMonth") + " " + s(p, "PayYear"),
				s(me, "EmployeeName") + " (" + s(me, "EmployeeCode") + "), " + s(me, "Designation"),
				"PF: Rs. " + amount(p, "PF") + "   EPF: Rs. " + amount(p, "EPF") + "   FPF: Rs. " + amount(p, "FPF"),
				"Net pay: Rs. " + amount(p, "NetPay"));
	}

	/** The tax sheet of a month: income of the financial year up to that month, less the declared deductions. */
	private static byte[] taxSheet(Store store, JsonObject me, JsonObject p) {
		// The financial year starts in April, as in declaration, but keeps the month's day of
		// month. For a March month it goes back to April of the previous year; for June, to April
		// of the same year. Both ends of the range are included.
		LocalDate month = Store.date(s(p, "PayMonthYear")), april = month.minusMonths(3).withMonth(4);
		double income = 0, deductions = declaredTotal(store, me);
		for (JsonObject slip : store.payslips(me)) {
			LocalDate d = Store.date(s(slip, "PayMonthYear"));
			if (!d.isBefore(april) && !d.isAfter(month))
				income += slip.get("NetPay").getAsDouble() + slip.get("PF").getAsDouble();
		}
		return pdf(s(store.company(me), "CompanyName"), "Tax sheet for " + s(p, "PayMonth") + " " + s(p, "PayYear"),
				s(me, "EmployeeName") + " (" + s(me, "EmployeeCode") + "), PAN " + s(me, "Panno"),
				"Income from " + D.format(april) + ": Rs. " + String.format(Locale.US, "%.2f", income),
				"Declared deductions: Rs. " + String.format(Locale.US, "%.2f", deductions),
				"Taxable income: Rs. " + String.format(Locale.US, "%.2f", Math.max(0, income - deductions)));
	}

	private static String amount(JsonObject o, String key) {
		// The US locale keeps a dot as the decimal separator whatever the default locale is.
		return String.format(Locale.US, "%.2f", o.get(key).getAsDouble());
	}

	/** A one-page PDF showing the lines in Helvetica. */
	static byte[] pdf(String... lines) {
		// Helvetica 12 starts at x 50, y 790 with 18-point leading. Each line is shown and then T*
		// moves down one line.
		StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 18 TL");
		for (String line : lines)
			text.append(" (").append(line.replaceAll("([()\\\\])", "\\\\$1")).append(") Tj T*");
		text.append(" ET");
		String[] objects = { "<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
				"<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>", "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int n = 0; n < objects.length; n++) {
			// Each object's byte offset is taken before the object is appended, zero-padded to ten
			// digits. Entry n is object n + 1.
			xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.length()));
			pdf.append(n + 1).append(" 0 obj\n").append(objects[n]).append("\nendobj\n");
		}
		int start = pdf.length();
		// startxref points at the xref table. Size 6 is the five objects plus free entry 0.
		pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}

// Stands in for the app's server (stubs/server): the in-memory data of WalletServer, loaded from
// seed.json, with dates moved to the current date, and the answers computed from it.
package crystal.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {
	static final DateTimeFormatter D = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.US);
	static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm a", Locale.US);
	static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm:ss.SSS a", Locale.US);
	private static final Pattern REL = Pattern.compile("@(-?\\d+)(?:y(-?\\d+))?(?: (\\d\\d:\\d\\d))?");
	private static final Pattern MONTH = Pattern.compile("@([MY])(-?\\d+)");

	final Map<String, List<JsonObject>> data = new HashMap<>();
	final Map<String, Integer> sessions = new HashMap<>();
	final JsonObject shifts, menus;
	private int nextId = 1;

	Store(Path seedFile) throws IOException {
		JsonObject seed = resolve(JsonParser.parseString(Files.readString(seedFile))).getAsJsonObject();
		for (String kind : seed.keySet()) {
			if (seed.get(kind).isJsonArray()) {
				List<JsonObject> rows = list(kind);
				for (JsonElement e : seed.getAsJsonArray(kind))
					rows.add(e.getAsJsonObject());
			}
		}
		shifts = seed.getAsJsonObject("shifts");
		menus = seed.getAsJsonObject("menus");
		for (JsonObject l : list("leaves"))
			add("leaves", toWorkday(l, "FromDate", "ToDate"), "LeaveId");
		for (JsonObject p : list("pods"))
			add("pods", toWorkday(p, "EntryDate", "StartDateTime", "EndDateTime"), "PermissionOnDutyId");
		for (JsonObject r : list("deviations"))
			add("deviations", toWorkday(r, "DeviationDate"), "DeviationRequestId");
		for (String kind : new String[] { "announcements", "events", "thoughts", "polls", "buysell", "jobs" })
			for (JsonObject o : list(kind))
				touch(o);
		for (JsonObject e : list("employees"))
			punchPattern(e, e.get("_pattern").getAsString());
	}

	/** Seed strings "@N", "@N HH:mm", "@NyM", "@MN", "@YN" become dates counted from today. */
	private static JsonElement resolve(JsonElement e) {
		if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : e.getAsJsonArray())
				a.add(resolve(x));
			return a;
		} else if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet())
				o.add(relative(x.getKey()), resolve(x.getValue()));
			return o;
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString())
			return new JsonPrimitive(relative(e.getAsString()));
		return e;
	}

	private static String relative(String s) {
		Matcher m = REL.matcher(s);
		if (m.matches()) {
			LocalDate d = LocalDate.now().plusDays(Integer.parseInt(m.group(1)))
					.plusYears(m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
			return m.group(3) == null ? D.format(d) : DT.format(d.atTime(LocalTime.parse(m.group(3))));
		}
		m = MONTH.matcher(s);
		if (m.matches()) {
			LocalDate d = LocalDate.now().plusMonths(Integer.parseInt(m.group(2)));
			return m.group(1).equals("M") ? d.getMonth().getDisplayName(TextStyle.FULL, Locale.US) : String.valueOf(d.getYear());
		}
		return s;
	}

	/** Moves a seeded request that falls on a week-off or holiday to the next working day; all its dates move alike. */
	private JsonObject toWorkday(JsonObject row, String... keys) {
		JsonObject e = employee(i(row, "EmployeeId"));
		int days = 0;
		while (!working(e, date(s(row, keys[0])).plusDays(days)))
			days++;
		for (String key : keys) {
			String value = s(row, key);
			row.addProperty(key, D.format(date(value.substring(0, 10)).plusDays(days)) + value.substring(10));
		}
		return row;
	}

	List<JsonObject> list(String kind) {
		return data.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	/** Gives a row its id (when it has none yet) and derived fields, and stamps it as changed. */
	JsonObject add(String kind, JsonObject row, String idKey) {
		if (!row.has(idKey))
			row.addProperty(idKey, nextId++);
		if (!list(kind).contains(row))
			list(kind).add(row);
		if (kind.equals("leaves")) {
			row.addProperty("LeaveDays", leaveDays(row));
			row.addProperty("Type", leaveType(i(row, "LeaveTypeId")).get("LeaveShortName").getAsString());
		} else if (kind.equals("pods")) {
			long mins = Duration.between(dt(s(row, "StartDateTime")), dt(s(row, "EndDateTime"))).toMinutes();
			row.addProperty("Hours", hm(mins));
			row.addProperty("Type", i(row, "EntryTypeId") == 1 ? "Permission" : "OnDuty");
		}
		return touch(row);
	}

	static JsonObject touch(JsonObject row) {
		row.addProperty("_mod", System.currentTimeMillis());
		return row;
	}

	static boolean changedSince(JsonObject row, long since) {
		return row.get("_mod").getAsLong() >= since;
	}

	static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static int i(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	static LocalDate date(String s) {
		return s == null ? null : LocalDate.parse(s.substring(0, 10), D);
	}

	static LocalDateTime dt(String s) {
		return s == null ? null : LocalDateTime.parse(s, DT);
	}

	static long millis(LocalDateTime t) {
		return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	static String hm(long minutes) {
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}

	/** A new object of the given bean type holding src's fields, minus the store's own "_" fields. */
	static JsonObject bean(String type, JsonObject src) {
		JsonObject o = new JsonObject();
		o.addProperty("__type", type);
		if (src != null)
			for (Map.Entry<String, JsonElement> e : src.entrySet())
				if (!e.getKey().startsWith("_"))
					o.add(e.getKey(), e.getValue());
		return o;
	}

	JsonObject find(String kind, String key, int id) {
		for (JsonObject o : list(kind))
			if (i(o, key) == id)
				return o;
		return null;
	}

	JsonObject employee(int id) {
		return find("employees", "EmployeeId", id);
	}

	JsonObject company(JsonObject e) {
		return find("companies", "CompanyId", i(e, "CompanyId"));
	}

	JsonObject leaveType(int id) {
		return find("leaveTypes", "LeaveDefinitionId", id);
	}

	List<JsonObject> subordinates(JsonObject manager) {
		List<JsonObject> subs = new ArrayList<>();
		for (JsonObject e : list("employees"))
			if (i(e, "_managerId") == i(manager, "EmployeeId"))
				subs.add(e);
		return subs;
	}

	boolean isSubordinate(JsonObject manager, int employeeId) {
		JsonObject e = employee(employeeId);
		return e != null && i(e, "_managerId") == i(manager, "EmployeeId");
	}

	JsonObject shift(JsonObject e) {
		return shifts.getAsJsonObject(s(e, "_shift"));
	}

	LocalDateTime shiftTime(JsonObject e, LocalDate d, String key) {
		return d.atTime(LocalTime.parse(s(shift(e), key)));
	}

	boolean weekOff(JsonObject e, LocalDate d) {
		for (JsonElement w : shift(e).getAsJsonArray("weekOff"))
			if (DayOfWeek.valueOf(w.getAsString()) == d.getDayOfWeek())
				return true;
		return false;
	}

	boolean holiday(JsonObject e, LocalDate d) {
		return company(e).getAsJsonObject("_holidays").has(D.format(d));
	}

	boolean working(JsonObject e, LocalDate d) {
		return !weekOff(e, d) && !holiday(e, d);
	}

	/** Halves of day d a leave covers: 1 the first half, 2 the second, 3 both. */
	static int halves(JsonObject leave, LocalDate d) {
		LocalDate from = date(s(leave, "FromDate")), to = date(s(leave, "ToDate"));
		if (d.isBefore(from) || d.isAfter(to))
			return 0;
		String type = d.equals(from) ? s(leave, "FromDateType") : d.equals(to) ? s(leave, "ToDateType") : "F";
		if ("FH".equalsIgnoreCase(type) && (d.equals(to) || from.equals(to)))
			return 1;
		if ("SH".equalsIgnoreCase(type) && (d.equals(from) || from.equals(to)))
			return 2;
		return 3;
	}

	/** Approved leave halves of an employee on day d. */
	int leaveOn(JsonObject e, LocalDate d) {
		int h = 0;
		for (JsonObject l : list("leaves"))
			if (i(l, "EmployeeId") == i(e, "EmployeeId") && "A".equals(s(l, "Status")))
				h |= halves(l, d);
		return h;
	}

	double leaveDays(JsonObject leave) {
		JsonObject e = employee(i(leave, "EmployeeId"));
		double days = 0;
		for (LocalDate d = date(s(leave, "FromDate")); !d.isAfter(date(s(leave, "ToDate"))); d = d.plusDays(1))
			if (working(e, d))
				days += Integer.bitCount(halves(leave, d)) * 0.5;
		return days;
	}

	JsonObject addPunch(JsonObject e, LocalDateTime t, String inOut, String method) {
		JsonObject p = new JsonObject();
		p.addProperty("EmployeeId", i(e, "EmployeeId"));
		p.addProperty("DateTime", DT.format(t));
		p.addProperty("InOut", inOut);
		p.addProperty("PunchMethod", method);
		p.addProperty("IsGeo", false);
		return add("punches", p, "LogId");
	}

	/** Turns the seed's attendance letters (the last one is today, repeated backwards over 90 days) into punches. */
	private void punchPattern(JsonObject e, String pattern) {
		LocalDateTime now = LocalDateTime.now();
		for (int back = 89; back >= 0; back--) {
			LocalDate d = LocalDate.now().minusDays(back);
			char c = pattern.charAt(pattern.length() - 1 - back % pattern.length());
			c = c == 'I' && back > 0 ? 'N' : c;
			int leave = leaveOn(e, d), jitter = (back * 7) % 10;
			if (!working(e, d) || leave == 3 || "NLEXSI".indexOf(c) < 0)
				continue;
			LocalDateTime start = shiftTime(e, d, leave == 1 ? "shStart" : "start");
			LocalDateTime end = shiftTime(e, d, leave == 2 ? "fhEnd" : "end");
			LocalDateTime in = c == 'L' ? start.plusMinutes(25 + 2 * jitter) : start.minusMinutes((c == 'X' ? 10 : 2) + jitter);
			LocalDateTime out = c == 'E' ? end.minusMinutes(60 + 3 * jitter) : c == 'X' ? end.plusMinutes(90 + 5 * jitter) : end.plusMinutes(jitter);
			if (in.isBefore(now))
				addPunch(e, in, "I", "Biometric");
			if (c != 'S' && c != 'I' && out.isBefore(now))
				addPunch(e, out, "O", "Biometric");
		}
	}

	List<JsonObject> punches(JsonObject e, LocalDateTime from, LocalDateTime to) {
		List<JsonObject> day = new ArrayList<>();
		for (JsonObject p : list("punches")) {
			if (i(p, "EmployeeId") != i(e, "EmployeeId"))
				continue;
			LocalDateTime t = dt(s(p, "DateTime"));
			if (!t.isBefore(from) && t.isBefore(to))
				day.add(p);
		}
		day.sort((a, b) -> dt(s(a, "DateTime")).compareTo(dt(s(b, "DateTime"))));
		return day;
	}

	/**
	 * True when employee e's day d may have changed at or after since: a stored row that bears on it
	 * changed, or the day lies between the day of since and today (its values depend on the clock).
	 */
	boolean touched(JsonObject e, LocalDate d, long since) {
		int id = i(e, "EmployeeId");
		if (since == 0 || !d.isBefore(Instant.ofEpochMilli(since).atZone(ZoneId.systemDefault()).toLocalDate()) && !d.isAfter(LocalDate.now()))
			return true;
		for (String kind : new String[] { "punches", "leaves", "pods", "deviations" })
			for (JsonObject r : list(kind)) {
				if (i(r, "EmployeeId") != id || !changedSince(r, since))
					continue;
				String day = kind.equals("punches") ? s(r, "DateTime").substring(0, 10)
						: kind.equals("pods") ? s(r, "EntryDate") : kind.equals("deviations") ? s(r, "DeviationDate") : null;
				if (day == null ? halves(r, d) != 0 : Math.abs(date(day).toEpochDay() - d.toEpochDay()) <= 1)
					return true;
			}
		return false;
	}

	/** One day of attendance (MyAggregateData / SubordinatesAggregateData), computed from the shift, punches and requests. */
	JsonObject aggregate(String type, JsonObject e, LocalDate d) {
		JsonObject a = bean(type, null);
		int id = i(e, "EmployeeId"), leave = leaveOn(e, d);
		LocalDate today = LocalDate.now();
		LocalDateTime now = LocalDateTime.now();
		a.addProperty("Id", id * 100000L + d.toEpochDay() % 100000);
		a.addProperty("EmployeeId", id);
		a.addProperty("EmployeeName", s(e, "EmployeeName"));
		a.addProperty("EmployeeCode", s(e, "EmployeeCode"));
		a.addProperty("Date", D.format(d));
		a.addProperty("IsWeekOff", weekOff(e, d));
		a.addProperty("IsHoliday", holiday(e, d));
		a.addProperty("IsUnSwipe", false);
		a.addProperty("DualShift", false);
		a.addProperty("DualRecord", false);
		a.addProperty("HasLeaveFH", (leave & 1) != 0);
		a.addProperty("HasLeaveSH", (leave & 2) != 0);
		LocalDateTime from = d.atStartOfDay(), to = from.plusDays(1), reqIn = null, reqOut = null;
		int grace = shift(e).get("grace").getAsInt();
		if (working(e, d)) {
			for (String[] k : new String[][] { { "ShiftStart", "start" }, { "ShiftFHEnd", "fhEnd" }, { "ShiftSHStart", "shStart" }, { "ShiftEnd", "end" } })
				a.addProperty(k[0], DT.format(shiftTime(e, d, k[1])));
			from = shiftTime(e, d, "start").minusHours(3);
			to = shiftTime(e, d, "end").plusHours(5);
			a.addProperty("ShiftPunchIn", DT.format(from));
			a.addProperty("ShiftPunchOut", DT.format(to));
			a.addProperty("GraceTimeStart", hm(grace));
			a.addProperty("GraceTimeEnd", hm(grace));
			if (leave != 3) {
				reqIn = shiftTime(e, d, leave == 1 ? "shStart" : "start");
				reqOut = shiftTime(e, d, leave == 2 ? "fhEnd" : "end");
				a.addProperty("RequiredPunchIn", DT.format(reqIn));
				a.addProperty("RequiredPunchOut", DT.format(reqOut));
			}
		}
		List<JsonObject> day = punches(e, from, to);
		LocalDateTime firstIn = null, lastOut = null, openIn = null;
		long effective = 0;
		for (JsonObject p : day) {
			LocalDateTime t = dt(s(p, "DateTime"));
			if ("I".equals(s(p, "InOut"))) {
				firstIn = firstIn == null ? t : firstIn;
				openIn = openIn == null ? t : openIn;
			} else {
				lastOut = t;
				if (openIn != null)
					effective += Duration.between(openIn, t).toMinutes();
				openIn = null;
			}
		}
		boolean past = d.isBefore(today);
		if (firstIn != null)
			a.addProperty("FirstInPunch", DT.format(firstIn));
		if (lastOut != null)
			a.addProperty("LastOutPunch", DT.format(lastOut));
		if (!day.isEmpty())
			a.addProperty("LastPunch", s(day.get(day.size() - 1), "DateTime"));
		if (day.size() % 2 == 1)
			a.addProperty("LastOddPunch", s(day.get(day.size() - 1), "DateTime"));
		a.addProperty("SinglePunch", past && day.size() == 1);
		a.addProperty("EffectiveMins", effective);
		a.addProperty("NoInOutPunch", reqIn != null && day.isEmpty() && (past || now.isAfter(reqIn)));
		boolean shortFall = false;
		if (reqIn != null && firstIn != null) {
			long late = Duration.between(reqIn, firstIn).toMinutes();
			a.addProperty("LateGraceTime", late > 0 && late <= grace);
			if (late > grace) {
				a.addProperty("Late", hm(late));
				a.addProperty("LateStart", DT.format(reqIn));
			} else if (late < -grace)
				a.addProperty("EarlyExcessStay", hm(-late));
		}
		if (reqOut != null && lastOut != null && (past || openIn == null)) {
			long early = Duration.between(lastOut, reqOut).toMinutes();
			a.addProperty("EarlyGraceTime", early > 0 && early <= grace);
			if (past && early > grace) {
				a.addProperty("EarlyGoing", hm(early));
				a.addProperty("EarlyGoingStart", DT.format(lastOut));
			} else if (early < -grace)
				a.addProperty("ExcessStay", hm(-early));
			shortFall = past && effective < Duration.between(reqIn, reqOut).toMinutes() - grace;
		}
		a.addProperty("ShortFall", shortFall);
		for (JsonObject p : list("pods"))
			if (i(p, "EmployeeId") == id && D.format(d).equals(s(p, "EntryDate")) && !"R".equals(s(p, "Status"))) {
				if (!a.has("PODUPFirstStart")) {
					a.addProperty("PODUPFirstStart", s(p, "StartDateTime"));
					a.addProperty("PODUPFirstEnd", s(p, "EndDateTime"));
				}
				a.addProperty(i(p, "EntryTypeId") == 1 ? "Permission" : "OnDuty",
						s(p, "StartDateTime").substring(11) + " - " + s(p, "EndDateTime").substring(11));
			}
		for (JsonObject r : list("deviations"))
			if (i(r, "EmployeeId") == id && D.format(d).equals(s(r, "DeviationDate"))) {
				a.addProperty("dType", s(r, "DeviationType"));
				a.addProperty("dDayStatusName", s(r, "DayStatusName"));
				a.addProperty("dDayStatusCode", s(r, "DayStatusCode"));
				a.addProperty("dLeaveStatus", s(r, "LeaveStatus"));
				a.addProperty("dRequestBy", s(r, "RequestBy"));
				a.addProperty("dRequestStatus", s(r, "RequestStatus"));
				a.addProperty("vCompleted", "A".equals(s(r, "RequestStatus")));
			}
		return a;
	}

	/** The Login bean of an employee: its record, its company's settings and its menus. */
	JsonObject login(JsonObject e) {
		JsonObject company = company(e), login = bean("Login", company);
		login.remove("CompanyName");
		for (Map.Entry<String, JsonElement> x : bean("Login", e).entrySet())
			login.add(x.getKey(), x.getValue());
		JsonObject manager = employee(i(e, "_managerId"));
		login.addProperty("ManagerId", i(e, "_managerId"));
		login.addProperty("ManagerName", manager == null ? null : s(manager, "EmployeeName"));
		login.addProperty("IsManager", !subordinates(e).isEmpty());
		login.addProperty("TempEmail", s(e, "OffMailId"));
		login.addProperty("PerEmail", s(e, "PerMailId"));
		JsonObject settings = bean("Dictionary`2", company.getAsJsonObject("_settings"));
		if (e.has("_settings"))
			for (Map.Entry<String, JsonElement> x : e.getAsJsonObject("_settings").entrySet())
				settings.add(x.getKey(), x.getValue());
		login.add("Settings", settings);
		login.add("WifiConfig", company.get("_wifi"));
		JsonArray visible = new JsonArray();
		for (JsonElement set : e.getAsJsonArray("_menus"))
			visible.addAll(menus.getAsJsonArray(set.getAsString()));
		login.add("VisibleMenu", visible);
		return login;
	}

	JsonObject profile(JsonObject e) {
		JsonObject p = bean("MyProfile", e), manager = employee(i(e, "_managerId"));
		p.addProperty("AssociateID", i(e, "EmployeeId"));
		p.addProperty("AssociateCode", s(e, "EmployeeCode"));
		p.addProperty("AssociateName", s(e, "EmployeeName"));
		p.addProperty("PayGroupName", s(e, "PayGroup"));
		p.addProperty("ManagerCode", manager == null ? null : s(manager, "EmployeeCode"));
		p.addProperty("ManagerName", manager == null ? null : s(manager, "EmployeeName"));
		return p;
	}

	JsonObject leaveBalance(JsonObject e, JsonObject type) {
		JsonObject t = bean("LeaveType", type);
		int typeId = i(type, "LeaveDefinitionId");
		double opening = e.getAsJsonObject("_balance").get(String.valueOf(typeId)).getAsDouble(), used = 0;
		for (JsonObject l : list("leaves"))
			if (i(l, "EmployeeId") == i(e, "EmployeeId") && i(l, "LeaveTypeId") == typeId && "PAF".contains(s(l, "Status"))
					&& date(s(l, "FromDate")).getYear() == LocalDate.now().getYear())
				used += l.get("LeaveDays").getAsDouble();
		t.addProperty("OpeningBalance", opening);
		t.addProperty("CreditDays", 0);
		t.addProperty("UsedLeaves", used);
		t.addProperty("ClosingBalance", opening - used);
		return t;
	}

	/** Next occurrence, after day "after", of the yearly anniversary of a date. */
	static LocalDate nextAnniversary(LocalDate d, LocalDate after) {
		LocalDate n = d.withYear(after.getYear());
		return n.isAfter(after) ? n : n.plusYears(1);
	}

	/** Payslip rows of the last twelve months from the employee's pay figures. */
	List<JsonObject> payslips(JsonObject e) {
		List<JsonObject> rows = new ArrayList<>();
		JsonObject pay = e.getAsJsonObject("_pay");
		double pf = pay.get("PF").getAsDouble();
		for (int m = 1; m <= 12; m++) {
			LocalDate month = LocalDate.now().minusMonths(m).withDayOfMonth(1);
			JsonObject p = bean("PaySlip", null);
			p.addProperty("PayrollDetailsID", i(e, "EmployeeId") * 1000 + month.getYear() % 100 * 12 + month.getMonthValue());
			p.addProperty("PayMonth", month.getMonth().getDisplayName(TextStyle.FULL, Locale.US));
			p.addProperty("PayYear", String.valueOf(month.getYear()));
			p.addProperty("PayMonthYear", D.format(month));
			p.addProperty("NetPay", pay.get("NetPay").getAsDouble());
			p.addProperty("ShowPF", true);
			p.addProperty("ShowPaySlip", true);
			p.addProperty("PF", pf);
			p.addProperty("EPF", Math.round(pf * 3.67 / 12 * 100) / 100.0);
			p.addProperty("FPF", Math.round(pf * 8.33 / 12 * 100) / 100.0);
			p.addProperty("VPF", 0);
			p.addProperty("TotalPF", pf * 2);
			rows.add(p);
		}
		return rows;
	}
}

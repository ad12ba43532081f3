// Stands in for the app's server (stubs/server): a plain HTTP server on the JDK's
// com.sun.net.httpserver answering the web methods the app calls, <BaseURL>/<Service>/<Method> with
// BaseURL = http://127.0.0.1:<port>/WalletMobile, from the in-memory Store seeded by seed.json.
// Start: java -cp <classes>:<gson jar> crystal.server.WalletServer [port [seed file]]
package crystal.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import static crystal.server.Store.D;
import static crystal.server.Store.FULL;
import static crystal.server.Store.bean;
import static crystal.server.Store.date;
import static crystal.server.Store.i;
import static crystal.server.Store.s;

public class WalletServer {
	public static final String SEED = "stubs/server/seed.json";
	private final HttpServer http;
	final Store store;
	/** The files the server hands out (policies, magazines), beside the seed file. */
	final Path files;

	private WalletServer(int port, Path seed) throws IOException {
		store = new Store(seed);
		files = seed.resolveSibling("files");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/WalletMobile/", this::handle);
		http.start();
	}

	/** Starts a server on 127.0.0.1 (port 0 takes a free one) seeded from the file named by the system property wallet.seed, else stubs/server/seed.json. */
	public static WalletServer start(int port) throws IOException {
		return start(port, Paths.get(System.getProperty("wallet.seed", SEED)));
	}

	public static WalletServer start(int port, Path seed) throws IOException {
		return new WalletServer(port, seed);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The server URL the user types at login; the app adds /WalletMobile. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("wallet.port", "8080"));
		WalletServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
		System.out.println("Wallet server at " + server.getUrl());
	}

	static class Reply {
		int status = 200;
		Map<String, String> headers = new LinkedHashMap<>();
		JsonElement body = JsonNull.INSTANCE;
		/** A download's bytes, sent as they are in place of the JSON body. */
		byte[] file;

		Reply header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	private void handle(HttpExchange x) throws IOException {
		String[] path = x.getRequestURI().getPath().split("/");
		byte[] body = x.getRequestBody().readAllBytes();
		String text = new String(body, StandardCharsets.ISO_8859_1).trim(), type = x.getRequestHeaders().getFirst("Content-Type");
		JsonObject request = type != null && type.startsWith("multipart/") ? EipMethods.multipart(type, body)
				: text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
		Reply reply;
		try {
			synchronized (store) {
				reply = path.length == 4 ? call(path[2] + "/" + path[3], request, x.getRequestHeaders().getFirst("SessionId")) : null;
			}
		} catch (RuntimeException e) {
			reply = new Reply();
			reply.status = 500;
			reply.header("Message", "Unable to Process Request");
			e.printStackTrace();
		}
		if (reply == null) {
			reply = new Reply();
			reply.status = 404;
			reply.header("Message", "Unknown method");
		}
		if (reply.status == 200)
			reply.header("SyncDate", FULL.format(LocalDateTime.now()));
		JsonObject wrapper = new JsonObject();
		wrapper.add("d", reply.body);
		byte[] bytes = reply.file != null ? reply.file : wrapper.toString().getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", reply.file != null ? "application/octet-stream" : "application/json; charset=utf-8");
		for (Map.Entry<String, String> h : reply.headers.entrySet())
			x.getResponseHeaders().set(h.getKey(), h.getValue());
		x.sendResponseHeaders(reply.status, bytes.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(bytes);
		}
	}

	static Reply message(String message) {
		Reply r = new Reply();
		JsonObject response = bean("Response", null);
		response.addProperty("Message", message);
		r.body = response;
		return r.header("Message", message);
	}

	/** A refusal: the app shows the Message header of a reply that is not 200. */
	static Reply fail(String message) {
		Reply r = message(message);
		r.status = 400;
		return r;
	}

	/** Whether the user has the HR menus. */
	static boolean hr(JsonObject me) {
		for (JsonElement set : me.getAsJsonArray("_menus"))
			if (set.getAsString().equals("hr"))
				return true;
		return false;
	}

	static Reply list(JsonArray items) {
		Reply r = new Reply();
		r.body = items;
		return r;
	}

	private Reply call(String method, JsonObject req, String sessionId) {
		switch (method) {
		case "Authentication/TestURL":
			return message("Successful");
		case "Authentication/GetCompanies":
			JsonArray companies = new JsonArray();
			for (JsonObject c : store.list("companies"))
				companies.add(bean("Company", c));
			return list(companies);
		case "Authentication/Authenticate":
			for (JsonObject e : store.list("employees")) {
				if (i(e, "CompanyId") == i(req, "CompanyId") && s(e, "Username").equalsIgnoreCase(String.valueOf(s(req, "UserName")))
						&& s(e, "_password").equals(s(req, "Password"))) {
					if (!e.has("IMEI") && s(req, "IMEI") != null)
						e.addProperty("IMEI", s(req, "IMEI"));
					String id = UUID.randomUUID().toString();
					store.sessions.put(id, i(e, "EmployeeId"));
					Reply r = new Reply().header("SessionId", id);
					r.body = store.login(e);
					return r;
				}
			}
			return new Reply().header("Message", "Invalid user name or password");
		}
		Integer userId = store.sessions.get(sessionId);
		if (userId == null) {
			Reply r = message("Session Expired");
			r.status = 401;
			return r;
		}
		JsonObject me = store.employee(userId);
		long since = 0;
		if (s(req, "SyncDate") != null)
			since = Store.millis(LocalDateTime.parse(s(req, "SyncDate"), FULL));
		LocalDate from = date(s(req, "FromDate")), to = date(s(req, "ToDate"));
		JsonArray out = new JsonArray();
		switch (method) {
		case "Authentication/ChangePassword":
			if (!s(me, "_password").equals(s(req, "CurrentPassword")))
				return message("Current password is wrong");
			me.addProperty("_password", s(req, "NewPassword"));
			return message("Successful");
		case "Common/SyncMyAggregateData":
			return list(days(me, "MyAggregateData", from, to, since));
		case "Common/SyncSubordinatesAggregateData":
			return list(store.isSubordinate(me, i(req, "EmployeeId"))
					? days(store.employee(i(req, "EmployeeId")), "SubordinatesAggregateData", from, to, since) : out);
		case "Common/SyncMyTimeLog":
			for (JsonObject p : store.list("punches"))
				if (i(p, "EmployeeId") == userId && Store.changedSince(p, since) && !date(s(p, "DateTime").substring(0, 10)).isBefore(from))
					out.add(bean("MyTimeLog", p));
			return list(out);
		case "Common/SyncMyOverTime":
			return list(overTime(me, "MyAggregateData", "MyOverTime", from, LocalDate.MAX, since));
		case "Common/SyncMyProfile":
			out.add(store.profile(me));
			return list(out);
		case "Common/SyncMySubordinates":
			for (JsonObject e : store.subordinates(me)) {
				JsonObject sub = bean("MySubordinates", e);
				sub.add("FatherHusname", e.get("FatherName"));
				sub.add("MarriageDate", e.get("DOW"));
				out.add(sub);
			}
			return list(out);
		case "Common/SyncDelete":
			for (JsonObject d : store.list("deletes"))
				if (!req.get("FirstSync").getAsBoolean() && Store.changedSince(d, since)
						&& (i(d, "EmployeeId") == userId || store.isSubordinate(me, i(d, "EmployeeId"))))
					out.add(bean("DeleteEntry", d));
			return list(out);
		case "Common/InsertWifiPunch":
		case "Common/InsertGeoPunch":
			LocalDateTime t = LocalDateTime.parse(s(req, "InOutDateTime"), FULL);
			String entry = s(req, "EntryMethod");
			JsonObject punch = store.addPunch(me, t, s(req, "InOut"), entry == null ? "Wifi" : entry.equals("V") ? "Field" : "Geo");
			if (entry != null) {
				punch.addProperty("IsGeo", true);
				for (String key : new String[] { "Latitude", "Longitude", "Accuracy", "Provider", "Address", "Remarks" })
					punch.add(key, req.get(key));
			}
			Reply r = new Reply();
			r.body = bean("MyTimeLog", punch);
			return r;
		case "Leave/SyncLeaveTypes":
			for (JsonObject type : store.list("leaveTypes"))
				out.add(store.leaveBalance(me, type));
			return list(out);
		case "Leave/SyncMyLeaveRequests":
			return list(requests("leaves", "MyLeaveRequest", me, true, from, to, since));
		case "Leave/SyncSubordinatesLeaveRequest":
			return list(requests("leaves", "SubordinatesLeaveRequest", me, false, from, to, since));
		case "PermissionOnDuty/SyncMyPermissionOnDuty":
			return list(requests("pods", "MyPermissionOnDuty", me, true, from, to, since));
		case "PermissionOnDuty/SyncSubordinatesPermissionOnDuty":
			return list(requests("pods", "SubordinatesPermissionOnDuty", me, false, from, to, since));
		case "Deviation/SyncMyDeviationRequest":
			return list(requests("deviations", "MyDeviationRequest", me, true, from, to, since));
		case "Deviation/SyncSubordinatesDeviationRequest":
			return list(requests("deviations", "SubordinatesDeviationRequest", me, false, from, to, since));
		case "Leave/ApproveOrRejectLeave":
			return decide(me, "leaves", "LeaveId", i(req, "LeaveId"), "Status", s(req, "Status"), "RejectReason", s(req, "RejectReason"));
		case "PermissionOnDuty/ApproveOrRejectPOD":
			return decide(me, "pods", "PermissionOnDutyId", i(req, "PODId"), "Status", s(req, "Status"), "RejectReason", s(req, "RejectReason"));
		case "Deviation/ApproveOrRejectDeviation":
			return decide(me, "deviations", "DeviationRequestId", i(req, "RequestId"), "RequestStatus", s(req, "Status"), "Remarks", s(req, "Remarks"));
		case "EIP/SyncAnnouncement":
			return list(feed("announcements", "Announcement", since));
		case "EIP/SyncEvent":
			return list(feed("events", "Event", since));
		case "EIP/SyncThought":
			return list(feed("thoughts", "Thought", since));
		case "EIP/SyncPolling":
			return list(feed("polls", "Polling", since));
		case "EIP/SyncJobOpening":
			return list(feed("jobs", "JobOpening", since));
		case "EIP/SyncBuySell":
			for (JsonElement item : feed("buysell", "BuySell", since))
				out.add(withEmployee(item.getAsJsonObject(), store.employee(i(item.getAsJsonObject(), "EmployeeId"))));
			return list(out);
		case "EIP/GetPolicy":
			return list(feed("policies", "Policy", 0));
		case "EIP/GetMagazine":
			return list(feed("magazines", "Magazine", 0));
		case "EIP/SyncPayslip":
			for (JsonObject p : store.payslips(me))
				out.add(p);
			return list(out);
		case "EIP/SyncAnniversary":
			LocalDate after = to == null ? LocalDate.EPOCH : to, until = LocalDate.now();
			for (JsonObject e : store.list("employees")) {
				LocalDate next = null;
				for (String key : new String[] { "DOB", "DOW", "DOJ", "PromotionDate" }) {
					// The latest occurrence up to today: the app shows the cards of the rows whose Date is today.
					LocalDate d = date(s(e, key)), n = d == null ? null : Store.nextAnniversary(d, until).minusYears(1);
					if (n != null && !n.isBefore(d) && n.isAfter(after) && (next == null || n.isAfter(next)))
						next = n;
				}
				if (next != null && i(e, "CompanyId") == i(me, "CompanyId")) {
					JsonObject a = bean("AllAnniversaries", e);
					a.addProperty("Date", D.format(next));
					out.add(a);
				}
			}
			return list(out).header("ToDate", D.format(until));
		case "EIP/SaveUserPoll":
			JsonObject poll = store.find("polls", "PollingId", i(req, "PollingId"));
			String count = req.get("Positive").getAsBoolean() ? "PositiveCount" : "NegativeCount";
			poll.addProperty(count, i(poll, count) + 1);
			Store.touch(poll);
			return message("Successful");
		case "EIP/SendWishes":
			for (JsonObject e : store.list("employees"))
				if (s(e, "EmployeeCode").equals(s(req, "EmployeeCode"))) {
					req.addProperty("From", s(me, "EmployeeCode"));
					store.add("wishes", req, "WishId");
					return message("Successful");
				}
			return message("Employee not found");
		}
		if (method.startsWith("EIP/"))
			return EipMethods.call(this, method, req, me);
		if (method.contains("/GetMy"))
			return MineMethods.call(this, method, req, me);
		if (method.matches("\\w+/(GetSubordinates\\w+|GetTimeLog|GetOverTime|GetEmpProfile|DeviationRequestByManager)"))
			return ManagerMethods.call(this, method, req, me);
		if (method.matches("\\w+/(ApplyLeave|ApplyPermission|ApplyOnDuty|GetCompOffDays|DeviationRequest)"))
			return RequestMethods.call(this, method, req, me);
		if (method.matches("\\w+/(SearchEmployees|ApplyLeaveHR|GetLeaveRequests|ForwardLeave|GetAggregateData|GetPermissionOnDuty|GetDeviationRequest|DeviationRequestByHR|GetHRPresentAbsentCount|GetEmpAggregateData|GetDaySummary|GetDayAggregateData)"))
			return HrMethods.call(this, method, req, me);
		return null;
	}

	/** Attendance days of an employee from..to (inclusive); after a sync only the days that may have changed. */
	JsonArray days(JsonObject e, String type, LocalDate from, LocalDate to, long since) {
		JsonArray out = new JsonArray();
		for (LocalDate d = from; !d.isAfter(to) && d.isBefore(from.plusDays(400)); d = d.plusDays(1))
			if (store.touched(e, d, since))
				out.add(store.aggregate(type, e, d));
		return out;
	}

	/**
	 * Over-time of an employee from..to (inclusive) up to yesterday: a day's excess stay past the required punch-out, when an
	 * hour or more, read from the aggregate of the given type; after a sync only the days that may have changed.
	 */
	JsonArray overTime(JsonObject e, String aggregateType, String type, LocalDate from, LocalDate to, long since) {
		JsonArray out = new JsonArray();
		for (LocalDate d = from; !d.isAfter(to) && d.isBefore(LocalDate.now()); d = d.plusDays(1)) {
			JsonObject a = store.touched(e, d, since) ? store.aggregate(aggregateType, e, d) : new JsonObject();
			if (a.has("ExcessStay") && a.get("ExcessStay").getAsString().compareTo("01:00") >= 0) {
				JsonObject ot = bean(type, null);
				ot.add("EntryId", a.get("Id"));
				ot.addProperty("EntryDate", D.format(d));
				ot.add("StartDateTime", a.get("RequiredPunchOut"));
				ot.add("EndDateTime", a.get("LastOutPunch"));
				ot.add("Hours", a.get("ExcessStay"));
				out.add(ot);
			}
		}
		return out;
	}

	/** Leave, permission/on-duty or regularization requests of the user (mine) or of the user's team, changed since, in the date range. */
	JsonArray requests(String kind, String type, JsonObject me, boolean mine, LocalDate from, LocalDate to, long since) {
		JsonArray out = new JsonArray();
		int myId = i(me, "EmployeeId");
		boolean multi = store.company(me).get("OLMSMultiApproval").getAsBoolean();
		for (JsonObject row : store.list(kind)) {
			int owner = i(row, "EmployeeId");
			boolean forwarded = i(row, "_forwardTo") == myId;
			String first = s(row, kind.equals("leaves") ? "FromDate" : kind.equals("pods") ? "EntryDate" : "DeviationDate");
			String last = kind.equals("leaves") ? s(row, "ToDate") : first;
			if ((mine ? owner != myId : !store.isSubordinate(me, owner) && !forwarded) || !Store.changedSince(row, since)
					|| (from != null && date(last).isBefore(from)) || (to != null && date(first).isAfter(to)))
				continue;
			JsonObject o = bean(type, row);
			if (!mine) {
				withEmployee(o, store.employee(owner));
				// Under multi-level approval a leave of more than _forwardAboveDays calendar days goes up to the manager's manager.
				o.addProperty("ToForward", multi && i(me, "_managerId") != 0 && kind.equals("leaves")
						&& date(last).toEpochDay() - date(first).toEpochDay() + 1 > i(store.company(me), "_forwardAboveDays"));
				// Forwarded by this manager: the client then leaves it out of the requests to decide.
				o.addProperty("IsForwarded", "F".equals(s(row, "Status")) && !forwarded);
			}
			out.add(o);
		}
		return out;
	}

	/** The bean o with the code and name of employee e, whose row it is. */
	static JsonObject withEmployee(JsonObject o, JsonObject e) {
		o.add("EmployeeCode", e.get("EmployeeCode"));
		o.add("EmployeeName", e.get("EmployeeName"));
		return o;
	}

	/** A manager's approval (A), rejection (R) or forward (F, to the manager's own manager) of a subordinate's request. */
	Reply decide(JsonObject me, String kind, String idKey, int id, String statusKey, String status, String noteKey, String note) {
		JsonObject row = store.find(kind, idKey, id);
		if (row == null || !store.isSubordinate(me, i(row, "EmployeeId")) && i(row, "_forwardTo") != i(me, "EmployeeId"))
			return message("Request not found");
		row.addProperty(statusKey, status);
		row.addProperty(noteKey, note);
		if (kind.equals("deviations"))
			row.addProperty("ApproveBy", s(me, "EmployeeName"));
		if ("F".equals(status))
			row.addProperty("_forwardTo", i(me, "_managerId"));
		Store.touch(row);
		return message("Successful");
	}

	JsonArray feed(String kind, String type, long since) {
		JsonArray out = new JsonArray();
		for (JsonObject o : store.list(kind))
			if (since == 0 || Store.changedSince(o, since))
				out.add(bean(type, o));
		return out;
	}
}

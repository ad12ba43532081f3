package crystal.mobilewallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import crystal.mobilewallet.olms.beans.MyLeaveRequest;
import crystal.server.WalletServer;
import crystal.util.Constants;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

/**
 * What happens on the server's side while the app under test runs: another user signed in on
 * another device calling the web methods, and seed data an administrator has set differently.
 */
class ServerSide {
	private final String base;
	private final String session;

	/** Signs the user in, as the app of that user's device does. */
	ServerSide(WalletServer server, String user, String password, int companyId) throws Exception {
		base = server.getUrl() + "/WalletMobile/";
		JsonObject request = new JsonObject();
		request.addProperty("CompanyId", companyId);
		request.addProperty("UserName", user);
		request.addProperty("Password", password);
		HttpURLConnection c = post("Authentication/Authenticate", request.toString(), null);
		session = c.getHeaderField("SessionId");
		assertNotNull(user + " signs in", session);
	}

	/** Calls a secured web method and returns the reply's "d". */
	JsonElement call(String method, String json) throws Exception {
		HttpURLConnection c = post(method, json, session);
		assertEquals(method, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("d");
		}
	}

	/** The leave requests the server holds for this user from the date the app's first sync asks from. */
	int leaveRequests() throws Exception {
		String from = Constants.DATE_FORMAT.format(MyLeaveRequest.getDefaultFromDate());
		return call("Leave/SyncMyLeaveRequests", "{\"SyncDate\":null,\"FromDate\":\"" + from + "\"}").getAsJsonArray().size();
	}

	private HttpURLConnection post(String method, String json, String session) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + method).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-type", "application/json");
		if (session != null)
			c.setRequestProperty("SessionId", session);
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.ISO_8859_1));
		}
		c.getResponseCode();
		return c;
	}

	/** The server's seed file with the given changes, for a server started from it. */
	static Path seed(Consumer<JsonObject> edit) throws Exception {
		JsonObject seed = JsonParser.parseString(Files.readString(Paths.get(WalletServer.SEED))).getAsJsonObject();
		edit.accept(seed);
		Path file = Files.createTempFile("seed", ".json");
		file.toFile().deleteOnExit();
		Files.writeString(file, seed.toString());
		return file;
	}

	/** The seed record of a company or employee. */
	static JsonObject record(JsonObject seed, String kind, String idKey, int id) {
		for (JsonElement e : seed.getAsJsonArray(kind))
			if (e.getAsJsonObject().get(idKey).getAsInt() == id)
				return e.getAsJsonObject();
		throw new IllegalArgumentException(kind + " " + id);
	}
}

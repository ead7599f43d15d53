/*
 * Replacement sync server for the app's sync path (the real one is outside the project). Own code
 * written from the app's calls (ServerConnection, GetDataFromSyncCenter, SendTableDataToServer,
 * UserCrewManagerHttp); JDK classes and gson only.
 *
 * It loads the office's data from a JSON file (default stubs/stubserver/office-data.json), checks
 * the crew of every request, answers command 10/14/15 and every table code 301-307, 401-413 from
 * that data, and stores every upload (601-612, 308-311) as files in an upload folder, one JSON file
 * per upload plus the sent file or bytes, printing a line for each.
 *
 * Transports (the same request and reply on both):
 *   HTTP   POST to any path, form fields Command, DbConnInfoJson, Json [, File (base64), FileName];
 *          the reply body is {"Response":{"Status","Version","ErrorCode","Contents"}}.
 *   socket one request per connection: the app's CommandHeader fields in order (short commandId,
 *          short accountNumLength, byte[32] accountNum, short clockType, short major, minor, build,
 *          revision), then int length + the same form body; reply int length + the same JSON.
 *          The account number must equal the data's accountNumber.
 *
 * Run:  mvn -B -q compile exec:java -Dexec.mainClass=stubserver.SyncServer
 *           -Dexec.args="[httpPort 8765] [socketPort 8766] [dataFile] [uploadDir target/sync-uploads]"
 * Both ports listen on the loopback address only.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SyncServer {

	// The sentences the app's DBE.ResultCodes holds for crews the office has not cleared.
	static final String USER_INACTIVE = "A record exists for this user, but is not active. Please contact office staff with user name and Device Id.";
	static final String USER_NOT_APPROVED = "A record exists for this user, but user is not \"Approved\" to access system. Please contact office staff with user name and Device ID.";
	static final String NEW_USER = "A record has just been created for this user, but is not ACTIVE. To 'Activate' please contact office staff with user name and Device Id.";

	private static final String VERSION = "3.1.1";
	private static final Map<Integer, String> TABLES_DOWN = new HashMap<Integer, String>();
	private static final Map<Integer, String> TABLES_UP = new HashMap<Integer, String>();
	static {
		String[] down = {"301", "formchoicelist", "302", "formchoicelistitem", "303", "formtablecolumn",
				"304", "formtabledefaultrow", "305", "formtabletemplate", "306", "formtemplate", "307", "formtemplateitem",
				"401", "system", "402", "company", "403", "employee", "404", "employeeactivity", "405", "job",
				"406", "activity", "407", "jobemployee", "408", "jobactivity", "409", "feedbackquestions",
				"410", "equipment", "411", "customlist", "412", "clistemployee", "413", "clistlocation"};
		String[] up = {"308", "formtableinstances", "309", "formtableinstancerows", "310", "forminstances",
				"311", "forminstanceitems", "601", "timerecords", "602", "timesheets", "603", "timesheetdetails",
				"604", "fieldnotes", "605", "perdiem", "606", "feedback", "607", "jobphotos", "608", "assetsjob",
				"609", "assetsemp", "610", "assetsusage", "611", "auditdata", "612", "signature"};
		for (int i = 0; i < down.length; i += 2) TABLES_DOWN.put(Integer.valueOf(down[i]), down[i + 1]);
		for (int i = 0; i < up.length; i += 2) TABLES_UP.put(Integer.valueOf(up[i]), up[i + 1]);
	}

	private static SyncServer running;

	private final JsonObject data;
	private final File uploadDir;
	private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
	private final HttpServer httpServer;
	private final ServerSocket serverSocket;
	private int uploadCount;
	private int nextTimesheetId;

	private SyncServer(int httpPort, int socketPort, File dataFile, File uploadDir) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		for (String table : TABLES_DOWN.values())
			if (!data.has(table) || !data.get(table).isJsonArray())
				throw new IOException(dataFile + " has no list \"" + table + "\"");
		if (!data.has("accountNumber") || !data.has("crews"))
			throw new IOException(dataFile + " needs accountNumber and crews");
		this.uploadDir = uploadDir;
		uploadDir.mkdirs();
		File idFile = new File(uploadDir, "next-timesheet-id");
		nextTimesheetId = idFile.exists() ? Integer.parseInt(new String(Files.readAllBytes(idFile.toPath()), StandardCharsets.UTF_8).trim()) : 1001;

		InetAddress loopback = InetAddress.getLoopbackAddress();
		httpServer = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		httpServer.createContext("/", this::serveHttp);
		serverSocket = new ServerSocket(socketPort, 50, loopback);
		httpServer.start();
		Thread socketThread = new Thread(this::serveSocket, "SyncServer-socket");
		socketThread.setDaemon(true);
		socketThread.start();
	}

	public static synchronized SyncServer start(int httpPort, int socketPort, File dataFile, File uploadDir) throws IOException {
		stop();
		running = new SyncServer(httpPort, socketPort, dataFile, uploadDir);
		return running;
	}

	public static synchronized void stop() {
		if (running == null) return;
		running.httpServer.stop(0);
		try {
			running.serverSocket.close();
		} catch (IOException ignored) {
		}
		running = null;
	}

	public int getHttpPort() {
		return httpServer.getAddress().getPort();
	}

	public int getSocketPort() {
		return serverSocket.getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 8766;
		File dataFile = new File(args.length > 2 ? args[2] : "stubs/stubserver/office-data.json");
		File uploads = new File(args.length > 3 ? args[3] : "target/sync-uploads");
		SyncServer server = start(httpPort, socketPort, dataFile, uploads);
		System.out.println("Sync server: HTTP 127.0.0.1:" + server.getHttpPort() + ", socket 127.0.0.1:" + server.getSocketPort()
				+ ", account " + server.data.get("accountNumber").getAsString() + ", data " + dataFile + ", uploads " + uploads.getAbsolutePath());
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ transports

	private void serveHttp(HttpExchange exchange) throws IOException {
		String reply = "POST".equals(exchange.getRequestMethod())
				? handle(parseForm(readAll(exchange.getRequestBody())), null)
				: failed("Use POST");
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private void serveSocket() {
		while (!serverSocket.isClosed()) {
			try (Socket socket = serverSocket.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				short commandId = in.readShort();
				int accountLength = in.readShort();
				byte[] account = new byte[32];
				in.readFully(account);
				for (int i = 0; i < 5; i++) in.readShort();   // clock type, major, minor, build, revision
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				Map<String, String> form = parseForm(body);
				String reply = String.valueOf(commandId).equals(form.get("Command"))
						? handle(form, new String(account, 0, Math.min(Math.max(accountLength, 0), 32), StandardCharsets.UTF_8))
						: failed("Header command " + commandId + " does not match the request");
				byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				out.writeInt(bytes.length);
				out.write(bytes);
				out.flush();
			} catch (IOException e) {
				if (!serverSocket.isClosed()) System.out.println("Socket request failed: " + e);
			}
		}
	}

	// ------------------------------------------------------------------ requests

	/** account is null on HTTP, the header's account number on the socket path. */
	synchronized String handle(Map<String, String> form, String account) {
		try {
			return handleRequest(form, account);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return failed("Server error: " + e);
		}
	}

	private String handleRequest(Map<String, String> form, String account) {
		int code;
		try {
			code = Integer.parseInt(form.get("Command"));
		} catch (NumberFormatException e) {
			return failed("Missing Command");
		}
		if (account != null && !account.equals(data.get("accountNumber").getAsString()))
			return failed("Unknown account number \"" + account + "\".");
		JsonObject user, clock;
		try {
			JsonObject tables = JsonParser.parseString(form.get("DbConnInfoJson")).getAsJsonObject().getAsJsonObject("Tables");
			user = tables.getAsJsonObject("abouttimeuser");
			clock = tables.getAsJsonObject("clock");
		} catch (RuntimeException e) {
			return failed("Missing or malformed DbConnInfoJson");
		}
		if (code == 10)
			return success(new JsonObject());
		String crewName = text(user, "userName");
		if (crewName.isEmpty())
			return failed("No crew name given.");
		JsonObject crew = findCrew(crewName);
		if (crew == null) {
			addNewCrew(crewName, text(user, "userPassword"), text(user, "deviceId"));
			return failed(NEW_USER);
		}
		// The socket path has no password setting; its account number stands in for it.
		if (account == null && !text(crew, "password").equals(text(user, "userPassword")))
			return failed("Wrong password for crew \"" + crewName + "\".");
		if (!text(crew, "active").equals("1"))
			return failed(USER_INACTIVE);
		if (!text(crew, "approved").equals("1"))
			return failed(USER_NOT_APPROVED);

		if (code == 14)
			return success(new JsonObject());
		if (code == 15) {
			JsonObject row = new JsonObject();
			row.addProperty("clockId", text(crew, "clockId"));
			row.addProperty("active", text(crew, "clockActive"));
			row.addProperty("gpsEnabled", text(crew, "gpsEnabled"));
			row.addProperty("formsXPressEnabled", text(crew, "formsXPressEnabled"));
			row.addProperty("publicKey", "");
			JsonArray rows = new JsonArray();
			rows.add(row);
			JsonObject contents = new JsonObject();
			contents.add("clock", rows);
			System.out.println("Clock registration sent to crew " + crewName + " (device " + text(clock, "palmClockName") + ")");
			return success(contents);
		}
		if (TABLES_DOWN.containsKey(code)) {
			String table = TABLES_DOWN.get(code);
			JsonObject contents = new JsonObject();
			contents.add(table, data.get(table));
			return success(contents);
		}
		if (TABLES_UP.containsKey(code))
			return store(code, TABLES_UP.get(code), crewName, clock, form);
		return failed("Unknown command " + code);
	}

	/**
	 * Writes one JSON file per upload (the rows, who sent them and, for timesheets, the KeyMap of
	 * the server ids given to them) and the sent file or bytes beside it.
	 */
	private String store(int code, String table, String crewName, JsonObject clock, Map<String, String> form) {
		JsonElement rows;
		try {
			rows = JsonParser.parseString(form.containsKey("Json") ? form.get("Json") : "");
		} catch (RuntimeException e) {
			return failed("Malformed data for table " + code + ": " + e.getMessage());
		}
		if (rows.isJsonNull())
			return failed("No data sent for table " + code);
		int rowCount = rows.isJsonArray() ? rows.getAsJsonArray().size() : 1;
		String fileData = form.get("File");
		if (rowCount == 0 && fileData == null) {
			System.out.println("Upload " + code + " " + table + " from crew " + crewName + ": no rows");
			return success(new JsonObject());
		}

		JsonObject contents = new JsonObject();
		if (code == 602) {
			JsonObject keyMap = new JsonObject();
			for (JsonElement row : rows.getAsJsonArray()) {
				int serverId = nextTimesheetId++;
				row.getAsJsonObject().addProperty("serverTimesheetId", serverId);
				keyMap.addProperty(row.getAsJsonObject().get("primaryKeyTimeSheet").getAsString(), String.valueOf(serverId));
			}
			contents.add("KeyMap", keyMap);
		}

		String prefix = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + "-" + (++uploadCount) + "-" + code + "-" + table;
		JsonObject record = new JsonObject();
		record.addProperty("table", table);
		record.addProperty("crewName", crewName);
		record.addProperty("deviceId", text(clock, "palmClockName"));
		record.addProperty("clockId", text(clock, "clockId"));
		record.add("rows", rows);
		if (contents.has("KeyMap")) record.add("KeyMap", contents.get("KeyMap"));
		try {
			if (fileData != null) {
				String name = form.containsKey("FileName") && !form.get("FileName").isEmpty() ? form.get("FileName")
						: code == 612 ? "employee-" + text(rows.getAsJsonObject(), "employeeid") + ".jpg" : "blob.bin";
				File file = new File(uploadDir, prefix + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_"));
				Files.write(file.toPath(), Base64.getDecoder().decode(fileData));
				record.addProperty("file", file.getName());
			}
			Files.write(new File(uploadDir, prefix + ".json").toPath(), gson.toJson(record).getBytes(StandardCharsets.UTF_8));
			if (code == 602)
				Files.write(new File(uploadDir, "next-timesheet-id").toPath(), String.valueOf(nextTimesheetId).getBytes(StandardCharsets.UTF_8));
		} catch (IOException | IllegalArgumentException e) {
			return failed("Server could not store table " + code + ": " + e.getMessage());
		}
		System.out.println("Upload " + code + " " + table + " from crew " + crewName + ": " + rowCount + " row(s)"
				+ (record.has("file") ? " + file " + record.get("file").getAsString() : "") + " -> " + prefix + ".json");
		return success(contents);
	}

	private JsonObject findCrew(String crewName) {
		for (JsonElement crew : data.getAsJsonArray("crews"))
			if (text(crew.getAsJsonObject(), "crewName").equalsIgnoreCase(crewName))
				return crew.getAsJsonObject();
		return null;
	}

	/** An unknown crew is recorded as a new, inactive crew for the office to activate. */
	private void addNewCrew(String crewName, String password, String deviceId) {
		JsonObject crew = new JsonObject();
		crew.addProperty("crewName", crewName);
		crew.addProperty("password", password);
		crew.addProperty("deviceId", deviceId);
		crew.addProperty("active", 0);
		crew.addProperty("approved", 0);
		data.getAsJsonArray("crews").add(crew);
		try {
			Files.write(new File(uploadDir, "new-crew-" + crewName.replaceAll("[^A-Za-z0-9._-]", "_") + ".json").toPath(),
					gson.toJson(crew).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			System.out.println("Could not record new crew: " + e);
		}
		System.out.println("New crew \"" + crewName + "\" recorded as inactive");
	}

	// ------------------------------------------------------------------ replies and helpers

	private String success(JsonObject contents) {
		return reply("Success", "", contents);
	}

	/** The error text goes in Response.ErrorCode and in Contents.ErrorCode; the app reads both. */
	private String failed(String errorText) {
		JsonObject contents = new JsonObject();
		contents.addProperty("ErrorCode", errorText);
		return reply("Failed", errorText, contents);
	}

	private String reply(String status, String errorText, JsonObject contents) {
		JsonObject response = new JsonObject();
		response.addProperty("Status", status);
		response.addProperty("Version", VERSION);
		response.addProperty("ErrorCode", errorText);
		response.add("Contents", contents);
		JsonObject root = new JsonObject();
		root.add("Response", response);
		return root.toString();
	}

	private static String text(JsonObject object, String key) {
		return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
	}

	private static Map<String, String> parseForm(byte[] body) throws UnsupportedEncodingException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) != -1)
			buffer.write(chunk, 0, n);
		return buffer.toByteArray();
	}
}

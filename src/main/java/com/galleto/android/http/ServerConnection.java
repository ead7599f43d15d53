package com.galleto.android.http;

import android.util.Base64;
import android.util.Log;

import com.galleto.android.db.ClockState;
import com.galleto.android.http.common.DBE;
import com.galleto.android.http.utilsjson.ReturnJson;
import com.galleto.android.http.utilsjson.UtilsJson;
import com.galleto.android.util.Is;
import com.galleto.android.util.ReturnResults;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends one request to the sync server and returns its reply. Every request is the same form
 * body (Command, DbConnInfoJson, Json and, for file posts, File in base64 with FileName). It goes
 * as an HTTP POST to the host the caller passes, or, when pref useHttpSyncMethod is false, over a
 * socket to prefs server:port behind a CommandHeader. On success the response is the raw reply
 * text; on any failure it is the message to show.
 */
public class ServerConnection {
	private static final String TAG = "ServerConnection";
	/**
	 * Both timeouts are in milliseconds and serve the HTTP and the socket paths alike.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 60000;
	// Clock type sent in the socket header: no value for it exists in the code; 1 = Android.
	private static final short CLOCK_TYPE = 1;

	public GsonServerReply getTableFromServer(String tableCode, String credentialsJson, String host) {
		ReturnResults result = postDataWithDbConnInfo(host, tableCode, credentialsJson, "");
		// On a failed post the reply carries the error message as its text and is marked
		// unsuccessful.
		if (Is.NOT(result.isSuccessful))
			return new GsonServerReply(result.response, false);
		try {
			// Gson returns null for an empty reply, so the next line throws and the error lands in
			// the same catch as malformed JSON.
			GsonServerReply reply = new Gson().fromJson(result.response, GsonServerReply.class);
			reply.isSuccessful = true;
			return reply;
		} catch (RuntimeException e) {
			Log.e(TAG, "Bad reply for table " + tableCode, e);
			return new GsonServerReply("Malformed Server Response for table " + tableCode + ": " + e.getLocalizedMessage(), false);
		}
	}

	public ReturnResults postDataWithDbConnInfo(String host, String code, String credentialsJson, String payload) {
		return send(host, code, formBody(code, credentialsJson, payload));
	}

	/**
	 * Either file or bytes is given; the other is null.
	 */
	public ReturnResults postFileToServerWithDbEntry(String host, String tableCode, String credentialsJson,
													 String dbEntryJson, File file, byte[] bytes) {
		String fileName = "";
		try {
			// A given file replaces bytes and supplies FileName; with bytes alone FileName is sent
			// empty.
			if (file != null) {
				bytes = readFile(file);
				fileName = file.getName();
			}
			// NO_WRAP keeps the base64 on one line, and encode() escapes its '+', '/' and '=' so
			// form decoding does not turn '+' into a space.
			String body = formBody(tableCode, credentialsJson, dbEntryJson)
					+ "&File=" + encode(Base64.encodeToString(bytes, Base64.NO_WRAP))
					+ "&FileName=" + encode(fileName);
			return send(host, tableCode, body);
		} catch (Exception e) {
			Log.e(TAG, "Unable to read file", e);
			return new ReturnResults("Unable to read file " + fileName + ": " + e.getLocalizedMessage(), false);
		}
	}

	private String formBody(String code, String credentialsJson, String payload) {
		return DBE.ResultCodes.Command + "=" + encode(code)
				+ "&" + DBE.ResultCodes.DbConnectionInfoJson + "=" + encode(credentialsJson)
				+ "&" + DBE.ResultCodes.Json + "=" + encode(payload);
	}

	private String encode(String value) {
		try {
			// A null value is sent as an empty field.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this is not expected to be
			// reached.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Success only when the server answers with Status Success; a Failed reply gives its ErrorCode.
	 */
	private ReturnResults send(String host, String code, String body) {
		String reply;
		// ClockState keeps the first Context it was given; every caller has read the host from it.
		ClockState clockState = ClockState.getInstance(null);
		try {
			byte[] bytes = body.getBytes("UTF-8");
			if (clockState.isUseHttpSyncMethod())
				reply = exchangeOverHttp(host, bytes);
			else
				reply = exchangeOverSocket(clockState, Short.parseShort(code), bytes);
		} catch (Exception e) {
			Log.e(TAG, "Unable to connect to server", e);
			return new ReturnResults("Unable to connect to server. " + e.getLocalizedMessage(), false);
		}
		// A reply that arrived intact can still fail: its Status decides the result.
		ReturnJson returnJson = UtilsJson.convertServerReplyToReturnValue(reply);
		if (Is.NOT(returnJson.isSuccessful))
			return new ReturnResults(returnJson.errorMessage, false);
		return new ReturnResults(reply, true);
	}

	private String exchangeOverHttp(String host, byte[] body) throws Exception {
		String url = host.trim();
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://" + url;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length mode sends a Content-Length header and streams the body instead of
			// buffering it again.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200 becomes an IOException, reported by send() as a connection
			// failure.
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
				throw new java.io.IOException("HTTP " + status + " from " + url);
			InputStream in = connection.getInputStream();
			try {
				return new String(readAll(in), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			// Runs on success and failure, so the connection is always released.
			connection.disconnect();
		}
	}

	/**
	 * The header is written field by field in the order CommandHeader declares them, followed by
	 * the body length and body; the reply comes back as its length and text.
	 */
	private String exchangeOverSocket(ClockState clockState, short code, byte[] body) throws Exception {
		CommandHeader header = new CommandHeader(code, clockState.getDBAccountName(), CLOCK_TYPE,
				CommandHeader.MAJOR_VERSION, CommandHeader.MINOR_VERSION, CommandHeader.BUILD_VERSION, (short) 0);
		Socket socket = new Socket();
		try {
			// The port is stored as text; a non-numeric port throws and is reported as a
			// connection failure.
			socket.connect(new InetSocketAddress(clockState.getServer(), Integer.parseInt(clockState.getPort().trim())), CONNECT_TIMEOUT);
			// Each read below may block for up to 60 s before it throws.
			socket.setSoTimeout(READ_TIMEOUT);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			// Every short and int goes out big-endian, as DataOutputStream writes them.
			out.writeShort(header.getCommandId());
			// The account field goes out as a length prefix followed by the account bytes.
			out.writeShort(header.getAccountNumLength());
			out.write(header.getAccountNum());
			out.writeShort(header.getClockType());
			out.writeShort(header.getMajorVersionNum());
			out.writeShort(header.getMinorVersionNum());
			out.writeShort(header.getBuildVersionNum());
			out.writeShort(header.getRevisionVersionNum());
			// The body is framed by its byte length as a 4-byte int.
			out.writeInt(body.length);
			out.write(body);
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// The reply length arrives as a 4-byte int; readFully blocks until that many bytes
			// arrive or throws EOFException if the socket closes first.
			byte[] reply = new byte[in.readInt()];
			in.readFully(reply);
			return new String(reply, "UTF-8");
		} finally {
			socket.close();
		}
	}

	private byte[] readFile(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	private byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		// read returns -1 only at end of stream; a count of 0 just loops.
		while ((n = in.read(chunk)) != -1)
			buffer.write(chunk, 0, n);
		return buffer.toByteArray();
	}
}

/*
 * Sends one form-encoded POST to the pay-verification address, which it reads from the running
 * TRGame's resources, and returns the reply body as text. The body is built from the map and
 * written out, then the whole reply is read before the connection's streams close. Any exception
 * on the way ends in an empty string.
 */
package com.torvovo.trgame;

import android.util.Log;

import com.elbt.ssgshby.gp.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Posts to the game's pay-verification server, whose address is the setting pay_verify_url. */
public class HttpUtils {
	private static final String TAG = "HttpUtils";

	/** POSTs params form-encoded in encode; returns the response body, or "" when the request fails. */
	public static String sendPostMessage(Map<String, String> params, String encode) {
		try {
			// Pairs are joined with '&' in the map's iteration order, and each key and value is
			// URL-encoded; with UTF-8, {"a": "x y"} becomes a=x+y.
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// String.valueOf turns a null value into the text null, so URLEncoder never sees
				// null.
				body.append(URLEncoder.encode(entry.getKey(), encode)).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), encode));
			}
			byte[] data = body.toString().getBytes(encode);
			// TRGame.instance must already be set; if it is still null, the NullPointerException
			// is caught below and "" is returned.
			URL url = new URL(TRGame.instance.getString(R.string.pay_verify_url));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(data);
			}
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			// HttpURLConnection throws an IOException here for an error status such as 404 or 500,
			// so those replies also end as "".
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[1024];
				for (int n; (n = in.read(buffer)) != -1; ) {
					response.write(buffer, 0, n);
				}
			}
			// The reply is decoded with the request's encoding, whatever charset the server
			// states.
			return response.toString(encode);
		} catch (Exception e) {
			// A bad encoding name, a network error and a missing instance all return "", which
			// callers cannot tell apart from an empty reply.
			Log.e(TAG, "sendPostMessage failed: " + e);
			return "";
		}
	}
}

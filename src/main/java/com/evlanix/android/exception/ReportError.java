/*
 * Turns an exception's stack trace into text, puts it with a caller message into a JSON object,
 * and sends it through the shared HTTP helper to the reported_errors.json path with a JSON content
 * type. Only JSON building errors are caught; they are printed and the report is not sent.
 */
package com.evlanix.android.exception;

import com.evlanix.android.http.HttpClientHelper;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportError {
	public static void send_to_server(String message, Exception e) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);

		JSONObject jsonObject = new JSONObject();

		try {
			e.printStackTrace();
			// Concatenating with "" turns the writer into the full printed trace, and a null
			// message becomes the text "null" rather than failing.
			jsonObject.put("STACK_TRACE", "" + writer);
			jsonObject.put("MESSAGE", "" + message);

			Properties headers = new Properties();
			headers.setProperty("Content-Type", "application/json");

			HttpClientHelper.getInstance().request(1,
					String.format("%s", "reported_errors.json"), headers,
                    JSONObjectInstrumentation.toString(jsonObject), null);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

}

/*
 * Sends a handled exception and a message to the server as a JSON error report through the shared
 * HttpClientHelper. The single static method builds an object with STACK_TRACE and MESSAGE keys.
 * It then requests the relative path reported_errors.json with a JSON content-type header. A Patch
 * registered for the method takes over instead when present.
 */
package com.selbedex.android.exception;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.selbedex.android.http.HttpClientHelper;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class ReportError {

    public static void send_to_server(String message, Exception ex){
        Patch patch = EvdezoCrashReporter.getPatch(ReportError.class, "send_to_server", String.class, Exception.class);
        if(patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).
                    setTarget(ReportError.class).setArguments(new Object[]{message, ex}).toPatchJoinPoint());
        } else {
            StringWriter errors = new StringWriter();
            // Captures the full trace text in the writer so it can go into the JSON; the
            // printStackTrace call below also writes it to standard error.
            ex.printStackTrace(new PrintWriter(errors));

            //Define JSON
            JSONObject jsonError = new JSONObject();
            try {
                ex.printStackTrace();
                // Appending an empty string turns the writer into its text, and a null message
                // into the text null.
                jsonError.put("STACK_TRACE", errors + "");
                jsonError.put("MESSAGE", message + "");
                Properties header = new Properties();
                header.setProperty("Content-Type", "application/json");
                String url = "reported_errors.json";
                int method = 1;
                HttpClientHelper.getInstance().request(method, url, header, !(jsonError instanceof JSONObject) ? jsonError.toString() : JSONObjectInstrumentation.toString(jsonError), null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



    }
}

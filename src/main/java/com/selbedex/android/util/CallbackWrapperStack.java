/*
 * Adapts okhttp3 request results to callback methods that take a URL and an AjaxStatus. Each
 * CallbackWrapper default packs the status code and a message into an AjaxStatus and forwards it
 * to callback or to the three-argument onError. The enclosing class holds an array of wrappers and
 * has patchable callbackMethod and onError entry points.
 */
package com.selbedex.android.util;

import com.androidquery.callback.AjaxStatus;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.io.IOException;
import java.util.Properties;

import org.json.JSONException;

import okhttp3.Request;

@EvdezoInclude
public class CallbackWrapperStack {

	private CallbackWrapper[] callbackWrappers;
	
	public CallbackWrapperStack(CallbackWrapper[] callbackWrappers){
		this.callbackWrappers = callbackWrappers;
	}

	public String callbackMethod(){
		Patch callbackMethod = EvdezoCrashReporter.getPatch(CallbackWrapperStack.class, "callbackMethod", null);
		if (callbackMethod != null) {
			return (String) callbackMethod.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(callbackMethod.getClassForPatch())
					.setMethod(callbackMethod.getMethodForPatch())
					.setTarget(this)
					.setArguments(new Object[0])
					.toPatchJoinPoint());
		}
		return "callback";
	}
	
	public void onError(String url, String errorMessage, AjaxStatus status){
		Patch onError = EvdezoCrashReporter.getPatch(CallbackWrapperStack.class, "onError", String.class, String.class,
				AjaxStatus.class);
		if (onError != null) {
			onError.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(onError.getClassForPatch())
					.setMethod(onError.getMethodForPatch())
					.setTarget(this)
					.setArguments(new Object[]{url, errorMessage, status})
					.toPatchJoinPoint());
		}
	}
	
	/**
	 * Each method receives the okhttp3 Request and a status code. onSucess also gets the body as a
	 * string and the headers as Properties. Callers written for the later version's form
	 * (callback and onError with an AjaxStatus) implement those two instead, and the okhttp3 form
	 * hands on to them.
	 */
	public interface CallbackWrapper{
		/**
		 * Passes the request's URL as url, this method's url argument as responseBody, and the
		 * code and errorMessage inside the AjaxStatus.
		 */
		public default void onError(Request call, String url, String errorMessage, int code) {
			onError(call.url().toString(), url, new AjaxStatus(code, errorMessage));
		}
		public default void onFailed(Request call, int code) {
			// onError gets a null body and a status that has the code but a null message.
			onError(call.url().toString(), null, new AjaxStatus(code, null));
		}
		public default void onSucess(Request call, String responseObj, int code, Properties headers) {
			// A JSONException or IOException from callback is printed and routed to onError with
			// the same code and the exception's message; other exceptions propagate. For example,
			// code 200 with a body that callback fails to parse reaches onError as status 200
			// carrying the parse error's message.
			try {
				callback(call.url().toString(), responseObj, new AjaxStatus(code, "OK"), headers);
			} catch (JSONException | IOException e) {
				e.printStackTrace();
				onError(call.url().toString(), responseObj, new AjaxStatus(code, e.getMessage()));
			}
		}
		/**
		 * callback and the three-argument onError both do nothing by default, so an implementer
		 * overrides the ones it needs and any outcome it leaves unhandled is dropped.
		 */
		public default void callback(String url, String responseBody, AjaxStatus status, Properties headers)
				throws JSONException, IOException {
		}
		public default void onError(String url, String responseBody, AjaxStatus status) {
		}
	}
	
}

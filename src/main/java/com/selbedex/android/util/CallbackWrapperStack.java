package com.selbedex.android.util;

import com.androidquery.callback.AjaxStatus;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.Properties;

import okhttp3.Request;

@EvdezoInclude
public class CallbackWrapperStack {

	private CallbackWrapper[] callbackWrappers;
	
	/**
	 * Keeps the caller's array itself, so later changes to it are seen here.
	 */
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
		// Fixed name unless a patch replaces it.
		return "callback";
	}
	
	/**
	 * Only an active patch gives this method an effect. Otherwise it returns without touching the
	 * wrappers.
	 */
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
	 * string and the headers as Properties.
	 */
	public interface CallbackWrapper{
		public void onError(Request call, String url, String errorMessage, int code);
		public void onFailed(Request call, int code);
		public void onSucess(Request call, String responseObj, int code, Properties headers);
	}
	
}

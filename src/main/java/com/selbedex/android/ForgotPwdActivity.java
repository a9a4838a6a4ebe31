/*
 * Shows a password-reset screen; its button reads the email field and passes it to
 * SessionManager.forgot_pwd, along with this activity. The activity implements CallbackWrapper,
 * and its onSucess, onError and onFailed methods do nothing unless an Evdezo patch is found. The
 * button listener and onCreate also check for a patch, which replaces their bodies when present.
 */
package com.selbedex.android;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selbedex.android.http.SessionManager;
import com.selbedex.android.util.CallbackWrapperStack;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.Properties;

import okhttp3.Request;

@EvdezoInclude
public class ForgotPwdActivity extends SelbedexActivity implements CallbackWrapperStack.CallbackWrapper {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A Evdezo patch, when one is available, runs in place of the method body
        Patch patch = EvdezoCrashReporter.getPatch(ForgotPwdActivity.class, "onCreate", Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{savedInstanceState})
                    .toPatchJoinPoint());
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd);
        // reset_pwd_but must exist in activity_forgot_pwd, as the listener is attached right after
        // inflation.
        Button forgotBut = (Button) findViewById(R.id.reset_pwd_but);
        forgotBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // this.getClass() is the anonymous listener's class, so the patch is looked up
                // under it and the join point targets the listener.
                Patch patch = EvdezoCrashReporter.getPatch(this.getClass(), "onClick", View.class);
                if (patch != null) {
                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                            .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                            .setTarget(this).setArguments(new Object[]{v}).toPatchJoinPoint());
                    return;
                }

                Log.d("ForgotPwdActivity", "Forgot Button clicked.");
                // The field is read at click time, so the current text is sent exactly as typed,
                // with no trimming.
                EditText email_addr_et = (EditText)findViewById(R.id.email_edittext);
                String email_addr = email_addr_et.getText().toString();
                // ForgotPwdActivity.this is needed because a bare this here is the listener, not
                // the CallbackWrapper.
                SessionManager.getInstance().forgot_pwd(email_addr, ForgotPwdActivity.this);
            }
        });
        
    }

    /**
     * Only a Evdezo patch gives this callback any effect. Nothing follows apply, so no return is
     * needed.
     */
    @Override
    public void onError(Request request, String error, String errorBody, int resourceId) {
        // The lookup key lists all four parameter types, in the same order as the method
        // signature.
        Patch patch = EvdezoCrashReporter.getPatch(ForgotPwdActivity.class, "onError", Request.class, String.class,
                String.class, int.class);
        if (patch != null) {
            // resourceId is boxed into an Integer so it fits the Object argument array.
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{request, error, errorBody, new Integer(resourceId)}).toPatchJoinPoint());
        }
    }

    /**
     * Only a Evdezo patch handles a successful response. Nothing runs when there is no patch.
     */
    @Override
    public void onSucess(Request request, String response, int resourceId, Properties header) {
        Patch patch = EvdezoCrashReporter.getPatch(ForgotPwdActivity.class, "onSucess", Request.class, String.class,
                int.class, Properties.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{request, response, new Integer(resourceId), header}).toPatchJoinPoint());
        }
    }

    /**
     * Only a Evdezo patch handles a failed request. Nothing runs when there is no patch.
     */
    @Override
    public void onFailed(Request request, int resourceId) {
        Patch patch = EvdezoCrashReporter.getPatch(ForgotPwdActivity.class, "onFailed", Request.class, int.class);
        if (patch != null) {
            // Arguments are passed in signature order, with the int boxed, so the patch sees the
            // same values the method received.
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{request, new Integer(resourceId)}).toPatchJoinPoint());
        }
    }
}

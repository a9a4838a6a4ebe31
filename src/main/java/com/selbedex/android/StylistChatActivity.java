/*
 * Shows a stylist chat invite as a window that reports the user's answer to the server and then
 * closes itself. onCreate reads the stylist id, the timeout and optional names from the launching
 * intent. onStart schedules a timeout task, loads the stylist image, wires the two click targets
 * and posts invite_success. The invite then ends in one of three ways, each posting to a
 * /admin/stylist_chat endpoint and calling finish: tapping the image accepts, tapping Home
 * cancels, and the timer cancels after the delay. Every method here except onStop first asks
 * EvdezoCrashReporter for a registered patch and, if one exists, runs it instead of its own body.
 */
package com.selbedex.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.androidquery.AQuery;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.ImageUtil;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.Timer;
import java.util.TimerTask;

@EvdezoInclude
public class StylistChatActivity extends SelbedexActivity implements View.OnClickListener {
    /**
     * Created at construction so that the cancel calls in onStop and onClick always have a Timer
     * to act on; onStart replaces it on each start.
     */
    private Timer timer = new Timer();
    private String stylistId;
    private String stylistName = "Stylist";
    private String welcomeMessage;
    private String userName;
    /**
     * Timeout for the invite in milliseconds; it is 25000L, or 25 seconds, when the intent carries
     * no DELAY extra.
     */
    private long delayMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // a registered hot patch replaces the method body
        Patch patch = EvdezoCrashReporter.getPatch(StylistChatActivity.class, "onCreate", Bundle.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{savedInstanceState}).toPatchJoinPoint());
            return;
        }
        super.onCreate(savedInstanceState);
        // Touches outside the window do not close it, so the invite ends only through a click or
        // the timer.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_stylist_chat);
        stylistId = getIntent().getStringExtra("stylistId");
        welcomeMessage = getIntent().getStringExtra("welcomeMessage");
        delayMillis = getIntent().getLongExtra("DELAY", 25000L);
        // A missing or empty value keeps "Stylist" as the name or leaves userName null (a push
        // invite carries only the stylist id).
        if (!TextUtils.isEmpty(getIntent().getStringExtra("stylistName")))
            stylistName = getIntent().getStringExtra("stylistName");
        if (!TextUtils.isEmpty(getIntent().getStringExtra("userName")))
            userName = getIntent().getStringExtra("userName");
    }

    @Override
    public void onStart() {
        Patch patch = EvdezoCrashReporter.getPatch(StylistChatActivity.class, "onStart", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        // A fresh Timer is needed on each start, because a java.util.Timer cancelled in the
        // previous onStop can no longer schedule tasks.
        timer = new Timer();
        // cancels the invite if it is not answered within the delay
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Inside the anonymous task, getClass() and this refer to the TimerTask, so the
                // patch is looked up for, and applied to, the task rather than the activity.
                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "run", null);
                if (patch != null) {
                    patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
                    return;
                }
                // Runs on the Timer's background thread, not on the UI thread.
                HttpClientHelper.getInstance().postRequest("/admin/stylist_chat/cancel_invite?stylistId=" + stylistId, null, null);
                finish();
            }
        }, delayMillis);
        AQuery aq = new AQuery(getWindow().getDecorView().getRootView());
        super.onStart();
        String imageUrl = getIntent().getStringExtra("imageUrl");
        ImageUtil.loadImage(aq.id(R.id.Stylist_chat_popup_image), imageUrl);

        findViewById(R.id.Stylist_chat_popup_image).setOnClickListener(this);
        findViewById(R.id.Home).setOnClickListener(this);
        // Posted on every start, so a restart after onStop reports the invite again and arms a new
        // timeout.
        HttpClientHelper.getInstance().postRequest("/admin/stylist_chat/invite_success?stylistId=" + stylistId, null, null);
    }

    @Override
    public void onStop() {
        timer.cancel();
        super.onStop();
    }


    @Override
    public void onClick(View view) {
        Patch patch = EvdezoCrashReporter.getPatch(StylistChatActivity.class, "onClick", View.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{view}).toPatchJoinPoint());
            return;
        }
        // The image accepts the invite; any other view using this listener, which here is only
        // Home, cancels it. Both paths cancel the timer so that the timeout task cannot post a
        // second answer after the user's.
        switch (view.getId()) {
            case R.id.Stylist_chat_popup_image:
                HttpClientHelper.getInstance().postRequest("/admin/stylist_chat/accept_invite?stylistId=" + stylistId, null, null);
                timer.cancel();
                finish();
                break;
            default:
                HttpClientHelper.getInstance().postRequest("/admin/stylist_chat/cancel_invite?stylistId=" + stylistId, null, null);
                timer.cancel();
                finish();
                break;
        }
    }

}

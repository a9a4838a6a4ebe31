// Stand-in for the Branch SDK's Branch: keeps the identity and actions it is given and sends
// nothing. With no Branch server to ask, a session start reports that no link data could be had.
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static final Branch instance = new Branch();
    private final List<String> actions = new ArrayList<String>();
    private String identity;

    private Branch() {
    }

    public static Branch getInstance() {
        return instance;
    }

    public boolean initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onInitFinished(new JSONObject(), new BranchError("Trouble reaching the Branch servers",
                            BranchError.ERR_BRANCH_NO_CONNECTIVITY_STATUS));
                }
            });
        }
        return true;
    }

    public void setIdentity(String userIdentity) {
        this.identity = userIdentity;
    }

    /** Logging of the Branch SDK's own work; this stand-in has none to log. */
    public static void enableLogging() {
    }

    public synchronized void userCompletedAction(String action) {
        actions.add(action);
    }

    public synchronized void userCompletedAction(String action, JSONObject metadata) {
        actions.add(metadata == null ? action : action + " " + metadata);
    }
}

package com.ralrolor.mobihelp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.ralrolor.mobihelp.activity.FeedbackActivity;
import com.ralrolor.mobihelp.activity.SolutionArticleListActivity;
import com.ralrolor.mobihelp.activity.TicketListActivity;
import com.ralrolor.mobihelp.exception.PermissionException;
import com.ralrolor.mobihelp.service.dispatch.ServiceDispatcher;
import com.ralrolor.mobihelp.service.task.ClearUserDataTask;
import com.ralrolor.mobihelp.service.task.InitTask;
import com.ralrolor.mobihelp.util.MobihelpSession;
import com.ralrolor.mobihelp.util.PreferenceStore;
import com.ralrolor.mobihelp.util.SdkUtils;
import com.ralrolor.mobihelp.util.StatusMessage;

/**
 * The Class Mobihelp is a Facade class that consists of all the public facing methods that provide access to the SDK.
 */
public class Mobihelp {

  /** The mobihelp core. */
  private static MobihelpSession mobihelpCore;

  /** The user prefs. */
  static PreferenceStore userPrefs;

  /**
   * Instantiates a new mobihelp.
   */
  private Mobihelp() {
  }

  /**
   * Counts the launch and shows the rate dialog when the launch count is a multiple of the rating threshold,
   * unless the user has declined rating.
   * @param context the context
   */
  private static void maybeShowRateDialog(Context context) {
    // This lazy creation only matters if this method runs before userPrefs is assigned; init()
    // assigns it before calling here.
    if (userPrefs == null) {
      userPrefs = new PreferenceStore(context);
    }

    // Every call counts as a launch, whether or not the dialog is shown.
    userPrefs.incrementLaunchCount(); // increment counts

    // The threshold must be positive, or the modulo would throw ArithmeticException. The count is
    // raised first, so this launch is included: with a threshold of 5, counts 5, 10, 15 show the
    // dialog.
    if (userPrefs.getRatingThreshold() > 0
        && userPrefs.getLaunchCount() % userPrefs.getRatingThreshold() == 0
        && !userPrefs.isAppRatingDeclined()) {
      showAppRateDialog(context);
    }
  }

  /**
   * Validate config.
   * 
   * @param context the context
   * @param config the config
   */
  private static void validateConfig(Context context, MobihelpConfig config) {
    // The checks run in order, so only the first problem is reported. A domain without a protocol
    // gives only a toast warning and is checked only once the required fields are present.
    if (config == null) {
      throw new IllegalArgumentException("Mobihelp.init() requires a valid MobihelpConfig instance");
    } else if (config.getDomain() == null || config.getDomain().isEmpty()) {
      throw new IllegalArgumentException("Mobihelp.init() requires a valid MobihelpConfig instance" + " (Domain information is missing !)");
    } else if (config.getAppId() == null || config.getAppId().isEmpty()) {
      throw new IllegalArgumentException("Mobihelp.init() requires a valid MobihelpConfig instance" + " (AppId is missing !)");
    } else if (config.getAppSecret() == null || config.getAppSecret().isEmpty()) {
      throw new IllegalArgumentException("Mobihelp.init() requires a valid MobihelpConfig instance" + " (AppSecret is missing !)");
    } else if ((!config.getDomain().startsWith("http://")) && (!config.getDomain().startsWith("https://"))) {
      Toast.makeText(context, "Warning ! Domain name in the Mobihelp config is missing protocol information", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Adds a custom attribute to the current session.
   * @param key Key of the attribute
   * @param value Value of the attribute
   */
  public final static void addCustomData(String key, String value) {
    // mobihelpCore is set only as the last step of init(), so calls made before then are logged
    // and dropped.
    if (mobihelpCore != null) {
      if (key == null || key.isEmpty() || value == null || value.isEmpty()) {
        Log.e("MOBIHELP_WARNING", "addCustomData() requires valid key-value pair");
      } else {
        mobihelpCore.addCustomData(key, value);
      }
    } else {
      Log.e("MOBIHELP_WARNING", "addCustomData() possibly invoked before Mobihelp.init() was invoked");
    }
  }

  /**
   * Clears the user data that was captured by Mobihelp.
   * @param context the activity context
   */
  public final static void clearUserData(Context context) {
    if (context != null) {
      ServiceDispatcher.dispatch(context, new ClearUserDataTask());
    } else {
      Log.w("MOBIHELP_WARNING", "Invalid context passed to mobihelp. clearUserData - Failed");
    }
  }

  /**
   * Returns the stored unread message count.
   * @param context Context cannot be null as this will be a synchronous getter
   */
  public final static int getUnreadCount(Context context) {
    // Returns 0 when no store exists and no context is given, which looks the same as having no
    // unread messages.
    int unreadCount = 0;
    if (userPrefs == null) {
      if (context == null) {
        Log.e("MOBIHELP_WARNING", "getUnreadCount() requires a valid context");
        return unreadCount;
      } else {
        userPrefs = new PreferenceStore(context);
      }
    }

    if (userPrefs != null) {
      unreadCount = userPrefs.getUnreadCount();
    }
    return unreadCount;
  }

  /**
   * Asynchronously obtains the unread count and passes it to the callback.
   * @param context Cannot be null if you are not sure if SDK is initialized yet.
   * @param updatesCallback UnreadUpdatesCallback instance which will be responsible for acting on unread count. Method receive the count as a callback parameter.
   * @see UnreadUpdatesCallback
   */
  public final static void getUnreadCountAsync(Context context, UnreadUpdatesCallback updatesCallback) {
    if (userPrefs == null) {
      if (context == null) {
        Log.e("MOBIHELP_WARNING", "getUnreadCountAsync() requires a valid context");
        return;
      } else {
        userPrefs = new PreferenceStore(context);
      }
    }

    if (updatesCallback == null) {
      Log.e("MOBIHELP_WARNING", "getUnreadCountAsync() received a invalid UnreadUpdatesCallback instance");
    } else if (userPrefs != null) {
      // The count is fetched on a new thread, so this returns at once. The context may be null
      // here when a store already exists.
      UnreadCountTask unreadCountTask = new UnreadCountTask(context, updatesCallback);
      Thread thread = new Thread(unreadCountTask);
      thread.start();
    }
  }

  /**
   * Initializes the Support module with default settings.
   * @param applicationContext the application context
   * @param config the config
   */
  public final static void init(Context applicationContext, MobihelpConfig config) {
    // A null context or bad config throws before any state changes.
    if (applicationContext == null) {
      throw new IllegalArgumentException("Mobihelp.init() requires a valid context");
    }

    validateConfig(applicationContext, config);

    // This replaces any store created earlier by the getters or setters.
    userPrefs = new PreferenceStore(applicationContext);

    // Every init() call counts as a launch for rating.
    maybeShowRateDialog(applicationContext);
    SdkUtils.initialize(applicationContext);

    // Suspension or deletion is only logged. Initialization still goes on.
    if (userPrefs.isAccountSuspended()) {
      Log.w("MOBIHELP", StatusMessage.ACCOUNT_SUSPENDED.getMessage());
    } else if (userPrefs.isAppDeleted()) { // App deleted
      Log.w("MOBIHELP", StatusMessage.APP_DELETED.getMessage());
    }

    // Missing permissions are logged rather than thrown, so init() still finishes.
    try {
      SdkUtils.checkPermissions(applicationContext);
    } catch (PermissionException e) {
      Log.e("MOBIHELP_WARNING", "Permission required for Mobihelp is missing!", e);
    }

    ServiceDispatcher.dispatch(applicationContext, new InitTask(config));

    // Assigned last, so the session methods work only after every step above has run.
    mobihelpCore = MobihelpSession.getInstance(applicationContext);
  }

  /**
   * Adds a breadcrumb to the current session.
   * @param crumbText the crumb text
   */
  public final static void leaveBreadCrumb(String crumbText) {
    if (mobihelpCore != null) {
      if (crumbText == null || crumbText.isEmpty()) {
        Log.e("MOBIHELP_WARNING", "leaveBreadCrumb() requires valid crumbText to add to breadcrumbs");
      } else {
        mobihelpCore.leaveBreadCrumb(crumbText);
      }
    } else {
      Log.e("MOBIHELP_WARNING", "leaveBreadCrumb() possibly invoked before Mobihelp.init() was invoked");
    }
  }

  /**
   * Allows to set the email associated with the current user.
   * @param context the application context
   * @param userEmail The email id belonging to the user
   */
  public final static void setUserEmail(Context context, String userEmail) {
    if (userPrefs == null) {
      if (context == null) {
        Log.e("MOBIHELP_WARNING", "Mobihelp.setUserEmail() requires a valid context to store the user email.");
        return;
      } else {
        userPrefs = new PreferenceStore(context);
      }
    }

    if (userPrefs != null) {
      // The email is trimmed before matching and storing. An invalid value leaves any stored email
      // unchanged.
      if (userEmail != null
          && !userEmail.trim().isEmpty()
          && Patterns.EMAIL_ADDRESS.matcher(userEmail.trim()).matches()) {
        userPrefs.setUserEmail(userEmail.trim());
      } else {
        Log.e("MOBIHELP_WARNING", "Mobihelp.setUserEmail() requires a valid email");
      }
    }
  }

  /**
   * Allows to set the fullname of the current user.
   * @param context the application context
   * @param userFullName The fullname of the user
   */
  public final static void setUserFullName(Context context, String userFullName) {
    if (userPrefs == null) {
      if (context == null) {
        Log.e("MOBIHELP_WARNING", "Mobihelp.setUserFullName() requires a valid context to store the name.");
        return;
      } else {
        userPrefs = new PreferenceStore(context);
      }
    }

    if (userPrefs != null) {
      // Empty or whitespace-only names are rejected, and any stored name is kept.
      if (userFullName != null
          && !userFullName.trim().isEmpty()) {
        userPrefs.setUserFullName(userFullName.trim());
      } else {
        Log.e("MOBIHELP_WARNING", "Mobihelp.setUserFullName() requires a valid name");
      }
    }
  }

  /**
   * Shows an "App rate" prompt with options to rate the app, give feedback or postpone.
   * @param context an Activity context
   */
  public static void showAppRateDialog(Context context) {
    // A null context throws. A non-Activity context only logs and shows nothing, because an
    // AlertDialog needs an Activity window.
    if (context == null) {
      throw new IllegalArgumentException("showAppRater() requires a valid context");
    } else if (!(context instanceof Activity)) {
      Log.w("MOBIHELP_WARNING", "Mobihelp.init() was invoked with a non Activity Context");
    } else {
      // One listener serves all three buttons and tells them apart by the button id.
      DialogInterface.OnClickListener rateListener = new RateDialogListener(context);
      AlertDialog.Builder appRateDialog = new AlertDialog.Builder(context)
              .setTitle(R.string.mobihelp_rating_dialog_title)
              .setMessage(R.string.mobihelp_rating_dialog_text)
              .setPositiveButton(R.string.mobihelp_rating_dialog_rate_button, rateListener)
              .setNeutralButton(R.string.mobihelp_rating_dialog_feedback_button, rateListener)
              .setNegativeButton(R.string.mobihelp_rating_dialog_not_now_button, rateListener);
      appRateDialog.create().show();
    }
  }

  /**
   * Starts the Conversations activity of the Support module that contains a list of all conversations of the user.
   * @param context an activity context
   */
  public final static void showConversations(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("showConversations() requires a valid context");
    } else {
      Intent conversationIntent = new Intent(context, TicketListActivity.class);
      // Starting an activity from outside an Activity needs FLAG_ACTIVITY_NEW_TASK, or Android
      // throws.
      if (!(context instanceof Activity)) {
        conversationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(conversationIntent);
    }
  }

  /**
   * Starts the Feedback activity of the Support module in feedback-only mode.
   * @param context an activity context
   */
  public final static void showFeedback(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("showFeedback() requires a valid context");
    } else {
      Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
      // The boolean extra selects feedback-only mode. Its key must match what the receiving
      // activity reads.
      feedbackIntent.putExtra("DIRECT_FEEDBACK_ONLY", true);
      if (!(context instanceof Activity)) {
        feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(feedbackIntent);
    }
  }

  /**
   * Starts the "Support" activity of the Support module that lists solution articles.
   * @param context an activity context
   */
  public final static void showSupport(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("showSupport() requires a valid context");
    } else {
      Intent supportIntent = new Intent(context, SolutionArticleListActivity.class);
      if (!(context instanceof Activity)) {
        supportIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(supportIntent);
    }
  }
}

package com.selbedex.android.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.ArrayList;
import java.util.List;

@EvdezoInclude
public class SMSUtil {

  /**
   * Returns the bodies of inbox messages whose sender address contains accCode. They come oldest
   * first because the query sorts by date ascending.
   */
  public static List<String> getSMS(Context context, String accCode) {

    Patch patch = EvdezoCrashReporter.getPatch(SMSUtil.class, "getSMS", Context.class, String.class);
		if(patch != null) {
			return (List<String>) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(SMSUtil.class).setArguments(new Object[] { context ,accCode }).toPatchJoinPoint());
		}

    List<String> contentArrayList = null;

    Uri sms_uri = Uri.parse("content://sms/inbox");
    String[] projection = {"address", "body","date"};
    String selection = "address like ?";
    // The % on both sides lets LIKE match accCode anywhere in the address. A % or _ inside accCode
    // also acts as a wildcard.
    String[] selectionArgs = {"%" + accCode + "%"};
    Cursor cursor = context.getApplicationContext().getContentResolver().query(sms_uri, projection, selection, selectionArgs, "date ASC");
    contentArrayList = new ArrayList<String>();
    // The provider can return no cursor, e.g. when SMS access is unavailable.
    if (cursor == null) return contentArrayList;
    int index = cursor.getColumnIndex("body");

    // A missing body column or an empty result yields an empty list, never null.
    if (index < 0 || !cursor.moveToFirst()) return contentArrayList;

    do {

      contentArrayList.add(cursor.getString(index));

    } while (cursor.moveToNext());
    cursor.close();
    return contentArrayList;
  }

  /**
   * Returns the first five-digit token from the newest message that mentions both merchantId and
   * "OTP". Returns "" when no message qualifies.
   */
  public static String getOTP(Context context, String merchantId) {

	  	Patch patch = EvdezoCrashReporter.getPatch(SMSUtil.class, "getOTP", Context.class, String.class);
		if(patch != null) {
			return (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(SMSUtil.class).setArguments(new Object[] { context , merchantId }).toPatchJoinPoint());
		}
	  
    // Messages are filtered by this sender name, which defaults to "SHOPAPP" when the config has
    // none.
    String merchantName = AppConfig.getInstance().get("sms_sender_name", "SHOPAPP");
    String OTP="";

    List<String> smsList =SMSUtil.getSMS(context, merchantName);
    // Newest message first; the OTP is a five-digit token, optionally followed by a period
    for (int i = smsList.size()-1; i >=0 ; i--) {
        String text =smsList.get(i);
        if (!text.contains(merchantId))
          continue;
        if (!text.contains("OTP"))
          continue;
        // Splitting is on single spaces only, so a code followed by a comma or a line break never
        // matches.
        String[] textArray = text.split(" ");
        for (String token : textArray) {
          if (token.matches("[0-9]+")&&token.length()==5){
            OTP=token;
            break;
          }
          else if(token.matches("[0-9]+(\\.)")&&token.length()>4)
          {
            token=token.substring(0,token.length()-1);
            if(token.length()==5)
            {
              OTP=token;
              break;
            }

          }
        }

        if(OTP.length()>0)
          break;
    }
    return OTP;
  }
}

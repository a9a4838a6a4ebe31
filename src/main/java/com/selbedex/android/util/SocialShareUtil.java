/*
 * Sends content from the app to other apps: plain text, or a downloaded image plus text, to the
 * com.whatsapp package, and a product link through the Facebook share dialog. The image share
 * downloads the picture, writes it as a JPEG to one fixed file on external storage and attaches
 * that file. Any failure there other than a missing target app falls back to the text-only share.
 * Errors are shown as long toasts posted to the main looper, so the share methods can run on
 * worker threads. Both WhatsApp methods, and their toast runnables, first ask the crash reporter
 * for a registered patch and run it instead of their own body when one exists.
 */
package com.selbedex.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.widget.Toast;

import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.selbedex.android.model.Product;
import com.selbedex.android.monit.GoogleAPIUtil;

@EvdezoInclude
public class SocialShareUtil {

    /**
     * Sends shareMessage as plain text straight to the com.whatsapp package. Failures become
     * toasts rather than exceptions for the caller. It is also the fallback of shareImageAndText,
     * so it may run on that method's worker thread.
     */
    public static void shareTextOnly(String shareMessage, final Context context) {

        // When the crash reporter returns a patch for this method and signature, the patch runs
        // with the same arguments and the normal body below is skipped.
        Patch patch = EvdezoCrashReporter.getPatch(SocialShareUtil.class, "shareTextOnly", String.class, Context.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(SocialShareUtil.class)
                    .setArguments(new Object[]{shareMessage, context}).toPatchJoinPoint());
            return;
        }


        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            // Setting the package routes the intent only to that app, with no chooser, so
            // ActivityNotFoundException is thrown when it is not installed.
            shareIntent.setPackage("com.whatsapp");
            context.startActivity(shareIntent);
        }
        catch (ActivityNotFoundException e){
            // Posting to the main looper lets the toast appear even when this method was reached
            // from a worker thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    // getClass() here is the anonymous runnable's own class, so a patch for this
                    // toast is looked up apart from the enclosing method's patch.
                    Patch runPatch = EvdezoCrashReporter.getPatch(getClass(), "run", null);
                    if (runPatch != null) {
                        runPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                .setClassOfMethod(runPatch.getClassForPatch()).setMethod(runPatch.getMethodForPatch())
                                .setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
                        return;
                    }

                    Toast.makeText(context,"Error Opening WhatsApp.Please make sure WhatsApp application is installed on your phone.",Toast.LENGTH_LONG).show();
                }
            });
        }
        catch (Exception e){
            // Any other failure gets a different message, and its stack trace is printed after the
            // toast is queued.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Patch runPatch = EvdezoCrashReporter.getPatch(getClass(), "run", null);
                    if (runPatch != null) {
                        runPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                .setClassOfMethod(runPatch.getClassForPatch()).setMethod(runPatch.getMethodForPatch())
                                .setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
                        return;
                    }
                    Toast.makeText(context,"Sharing Failed. Please make sure SD card is working properly.",Toast.LENGTH_LONG).show();
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * Downloads the image at the imagePath URL, saves it as a JPEG under Pictures/Selbedex on
     * external storage, and sends it with shareMessage to WhatsApp.
     */
    public static void shareImageAndText(View image, String shareMessage, String imagePath, final Context context) {

        // Same patch lookup as shareTextOnly, keyed by this method's four parameter types.
        Patch patch = EvdezoCrashReporter.getPatch(SocialShareUtil.class, "shareImageAndText", View.class, String.class,
                String.class, Context.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(SocialShareUtil.class)
                    .setArguments(new Object[]{image, shareMessage, imagePath, context}).toPatchJoinPoint());
            return;
        }

        // The download below blocks, so a call on the main thread goes on on a worker thread; the
        // toasts below are posted back to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The new thread calls this method again. There the looper check is false, so the
            // download and share run once, off the main thread, while the original caller returns
            // at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    shareImageAndText(image, shareMessage, imagePath, context);
                }
            }).start();
            return;
        }

        try {
            // SEND_MULTIPLE takes a list of stream URIs; here it carries the single image, with
            // the message in EXTRA_TEXT.
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");

            // Allow the image download to run on this thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // Fetches the image through an instrumented connection and decodes it, closing the
            // stream even if decoding throws. A null bitmap from a failed decode makes compress
            // throw, which lands in the last catch and falls back to text.
            URL url = new URL(imagePath);
            InputStream in = URLConnectionInstrumentation.openConnection(url.openConnection()).getInputStream();
            Bitmap bmp;
            try {
                bmp = BitmapFactoryInstrumentation.decodeStream(in);
            } finally {
                in.close();
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Quality 100 keeps the most detail, and the whole JPEG is held in memory before it is
            // written to the file.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            // The folder is Pictures/Selbedex under the external storage root; mkdirs also creates
            // Pictures if it is missing.
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures", "Selbedex");
            if (!file.exists()) {
                file.mkdirs();
            }
            // One fixed file name is reused, so each share deletes and replaces the image from the
            // previous share.
            File f = new File(file + File.separator + "temp_Whatsapp.jpg");
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

            ArrayList<Uri> imageUri = new ArrayList<Uri>();
            imageUri.add(Uri.fromFile(f));
            if (imageUri.size() > 0) {
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUri);
            }
            // Lets the receiving app read the attached file URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setPackage("com.whatsapp");
            context.startActivity(shareIntent);
        }
        catch (ActivityNotFoundException e){
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    Patch runPatch = EvdezoCrashReporter.getPatch(getClass(), "run", null);
                    if (runPatch != null) {
                        runPatch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                                .setClassOfMethod(runPatch.getClassForPatch()).setMethod(runPatch.getMethodForPatch())
                                .setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
                        return;
                    }

                    Toast.makeText(context,"Error Opening WhatsApp. Please make sure WhatsApp application is installed on your phone.",Toast.LENGTH_LONG).show();
                }
            });
        }
        catch (Exception e){
            // Any failure other than the missing app, such as the download, decode, file write or
            // start, falls back to sending the text alone. That call shows its own toasts if it
            // fails too.
            shareTextOnly(shareMessage, context);
        }
    }

    /**
     * Opens a share of the product's recommendations link with a fixed hashtag, then records the
     * share with three analytics calls.
     */
    public static void initFBhare(Activity activity,Product product) {
        // The link is the product's slug appended to a fixed recommendations base URL; a null
        // product throws here, before any dialog opens.
        String url = "http://www.shop.example/recommendations/" + product.getSlug();
        String title = product.getTitle();
        String description = product.getDescription();
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setContentTitle(title)
                .setContentDescription(description)
                .setShareHashtag(new ShareHashtag.Builder().setHashtag("#ExampleShop").build())
                .build();
        // The three tracking calls below run right after the dialog is shown; nothing checks
        // whether the user finishes the share.
        ShareDialog.show(activity, content);
        GoogleAPIUtil.getInstance().trackEvent("Details Page", "FB Share - product", product.getSlug());
        Map<String, String> params = new HashMap<>();
        params.put("FB Product Share",product.getSlug());
        CommonAnalyticsUtil.getInstance().trackEvent("Product Share",params);
        // The event object is built from the product and tagged with the button action. If adding
        // the action fails, the trace is printed and the event is still sent without it.
        JSONObject jsonObject = CommonAnalyticsUtil.getInstance().eventObjectData(product);
        try {
            jsonObject.put("event_action","FBShareButtonClick");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage",jsonObject);
    }
}

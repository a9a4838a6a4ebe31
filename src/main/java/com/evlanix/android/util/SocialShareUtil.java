/*
 * Shares shop content to WhatsApp and through the Facebook share classes. shareImageAndText
 * downloads an image, writes it as a JPEG on external storage and sends it with text to the
 * WhatsApp package. It falls back to shareTextOnly when any step other than finding the app fails.
 * The two initFBhare overloads build link content from a product, pass it to a_2.a and report the
 * share to three analytics calls. Failures appear as toasts posted to the main looper, so the
 * share methods can run from any thread.
 */
package com.evlanix.android.util;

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

import com.facebook.share.a.a_2;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.evlanix.android.model.Product;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import especial.core.model.ProductList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialShareUtil {

    /**
     * Sends url as plain text with ACTION_SEND, limited to the package com.whatsapp, so no other
     * app is offered. If that package is missing, ActivityNotFoundException is raised and gets its
     * own toast.
     */
    public static void shareTextOnly(String url,final Context context) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT,url);
            share.setPackage("com.whatsapp");
            context.startActivity(share);
        }catch(ActivityNotFoundException e){
            // The toast is posted through a main-looper Handler because this method is also
            // reached from the worker thread of shareImageAndText.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Error Opening WhatsApp.Please make sure WhatsApp application is installed on your phone.", Toast.LENGTH_LONG).show();
                }
            });
        }catch (Exception e) {
            // Any other failure shows a second toast and prints the stack trace; nothing is
            // rethrown.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Sharing Failed. Please make sure SD card is working properly.", Toast.LENGTH_LONG).show();
                }
            });
            e.printStackTrace();
        }
    }

    public static void shareImageAndText(final View image,final String url,final String image_location,final Context context) {
        // The download below blocks, so a call on the main thread goes on on a worker thread; the
        // toasts are posted back to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    shareImageAndText(image, url, image_location, context);
                }
            }).start();
            return;
        }
        try {
            Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
            share.setType("image/*");
            // Relaxes StrictMode so the blocking download below is not rejected on this thread.
            // The relaxed policy stays set on that thread after this method returns.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            URL imageURL = new URL(image_location);
            URLConnection urlConnection = HttpInstrumentation.openConnection(imageURL.openConnection());
            InputStream in = urlConnection.getInputStream();
            Bitmap  bmp;
            try {
                // If decoding yields null, bmp.compress below throws and the generic catch falls
                // back to a text-only share.
                bmp = BitmapFactoryInstrumentation.decodeStream(in);
            } finally {
                in.close();
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            // The folder is Pictures/ExampleShop on external storage. If mkdirs cannot create it,
            // opening the output stream throws and the share falls back to text only.
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures", "ExampleShop");
            if(!file.exists()){
                file.mkdirs();
            }
            // One fixed file name is reused, so each share deletes and replaces the image written
            // by the previous one.
            File temp_file = new File(file + File.separator + "temp_Whatsapp.jpg");
            if(temp_file.exists()){
                temp_file.delete();
            }
            temp_file.createNewFile();
            FileOutputStream fo = new FileOutputStream(temp_file);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
            share.putExtra(Intent.EXTRA_TEXT,url);
            ArrayList<Uri> uris = new ArrayList<>();
            // The image travels as a one-element EXTRA_STREAM list holding a file Uri from
            // Uri.fromFile, next to url as EXTRA_TEXT, with FLAG_GRANT_READ_URI_PERMISSION added
            // for the receiving app.
            uris.add(Uri.fromFile(temp_file));
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setPackage("com.whatsapp");
            context.startActivity(share);
        }catch (ActivityNotFoundException e){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Error Opening WhatsApp. Please make sure WhatsApp application is installed on your phone.", Toast.LENGTH_LONG).show();
                }
            });
        }catch(Exception e){
            // Every other exception, such as a malformed URL, a network error or a write failure,
            // drops the image and retries as a text-only share of url on this same thread.
            shareTextOnly(url,context);
        }
    }

    /**
     * Builds share content from the product's URL, title, description and the ExampleShop hashtag,
     * and passes it with the activity to a_2.a. It then records the share three ways: a
     * GoogleAPIUtil event labelled with the slug, a CommonAnalyticsUtil event whose map holds the
     * slug under FB Product Share, and a JSON event from eventObjectData sent through
     * sendVtapEvent.
     */
    public static void initFBhare(Activity activity,ProductList.Product product) {
        // The link is the recommendations path plus the slug, so slug red-shirt gives a URL ending
        // in /recommendations/red-shirt; a null slug is joined as the text null.
        String url = "http://www.shop.example/recommendations/" + product.getSlug();
        String title = product.getTitle();
        String description = product.getDescription();
        ShareLinkContent content = new ShareLinkContent.a_2()
                .a(Uri.parse(url))
                .b(title)
                .a(description)
                .a(new ShareHashtag.a_2().a("#ExampleShop").a())
                .a();
        a_2.a(activity, content);
        GoogleAPIUtil.getInstance().trackEvent("Details Page", "FB Share - product", product.getSlug());
        Map<String, String> params = new HashMap<>();
        params.put("FB Product Share",product.getSlug());
        CommonAnalyticsUtil.getInstance().trackEvent("Product Share",params);
        JSONObject jsonObject = CommonAnalyticsUtil.getInstance().eventObjectData(product);
        // A JSONException here is only printed, and the event is still sent without event_action.
        try {
            jsonObject.put("event_action","FBShareButtonClick");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage",jsonObject);

    }

    /**
     * Same steps and analytics as the ProductList.Product overload, for the Product model type; a
     * change to one body needs the matching change in the other.
     */
    public static void initFBhare(Activity activity,Product product) {
        String url = "http://www.shop.example/recommendations/" + product.getSlug();
        String title = product.getTitle();
        String description = product.getDescription();
        ShareLinkContent content = new ShareLinkContent.a_2()
                .a(Uri.parse(url))
                .b(title)
                .a(description)
                .a(new ShareHashtag.a_2().a("#ExampleShop").a())
                .a();
        a_2.a(activity, content);
        GoogleAPIUtil.getInstance().trackEvent("Details Page", "FB Share - product", product.getSlug());
        Map<String, String> params = new HashMap<>();
        params.put("FB Product Share",product.getSlug());
        CommonAnalyticsUtil.getInstance().trackEvent("Product Share",params);
        JSONObject jsonObject = CommonAnalyticsUtil.getInstance().eventObjectData(product);
        try {
            jsonObject.put("event_action","FBShareButtonClick");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage",jsonObject);

    }


}

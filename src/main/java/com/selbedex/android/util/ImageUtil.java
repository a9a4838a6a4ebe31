/*
 * Loads product, quiz and other remote images into Android views, mostly through one lazily built
 * Picasso instance backed by an OkHttp3Downloader, with AQuery calls kept for devices below SDK 9.
 * For product images, loadImageWithPreset gets a big URL and a small URL, each made by swapping
 * the "-product." part of the image path for a style read from AppConfig. When small images are
 * enabled, it shows the small one first and then requests the big one with the small one as
 * placeholder. Most methods first ask EvdezoCrashReporter.getPatch for a replacement of themselves
 * by class, name and parameter types; when one is found, its apply result is used and the body is
 * skipped. The remaining helpers download or decode bitmaps synchronously and return null on
 * failure.
 */
package com.selbedex.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.selbedex.android.R;
import com.selbedex.android.model.Product;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.view.ImageViewFresco;

import especial.core.model.ProductList;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * All members are static and the state lives in the fields below, so the Picasso instance and
 * downloader built for the first caller are reused for every later call in the process.
 */
@EvdezoInclude
public class ImageUtil {
    /**
     * Lazily created singleton shared by getInstance and picasso(ImageView, String); it stays null
     * until one of them runs.
     */
    private static Picasso picasso;
    /**
     * Downloader shared by getInstance and getOkHttp3Downloader.
     */
    private static OkHttp3Downloader downloader;
    /**
     * Preloader drawable decoded once on the below-SDK-9 path of loadImageWithPreset, then reused
     * as the AQuery preset for every later call.
     */
    private static Bitmap preloaderBitmap = null;
    /**
     * Read from AppConfig only on the first loadImageWithPreset call and kept for the life of the
     * process; null means not yet read, so later config changes are not picked up.
     */
    private static Boolean smallImageEnabled = null;
    private static Boolean preloaderEnabled = null;
    private static Boolean cachedFlag = null;
    /**
     * Equals 400, because sqrt(400*400) is exactly 400.0 and ceil keeps it, so loadBigImage
     * resizes into a 400 by 400 box.
     */
    private static int thumbnailSize = (int) Math.ceil(Math.sqrt(400 * 400));

    /**
     * Resolves the product's big and small image URLs from the configured styles and hands both to
     * loadImageWithPreset.
     */
    public static void displayProductImage(AQuery aq, Product product, float initRatio) {
        // The patch lookup key is class, method name and exact parameter types, so Float.TYPE
        // matches the primitive float parameter rather than Float.
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "displayProductImage",AQuery.class, Product.class, Float.TYPE);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{aq, product, initRatio}).toPatchJoinPoint());
        }
        else {
            loadImageWithPreset(aq, getBigImageUrl(product), getSmallImageUrl(product), initRatio);
        }
    }

    /**
     * Same as the AQuery overload but for the ProductList model; the view is wrapped in a new
     * AQuery so the shared preset logic can be reused.
     */
    public static void displayProductImage(ImageView view, ProductList.Product product, float initRatio) {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "displayProductImage",ImageView.class, ProductList.Product.class, Float.TYPE);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{view, product, initRatio}).toPatchJoinPoint());
        }
        else {
            AQuery aq = new AQuery(view);
            loadImageWithPreset(aq, getBigImageUrl(product), getSmallImageUrl(product), initRatio);
        }
    }

    /**
     * Below SDK 9 AQuery fetches the image with file caching but no memory caching. From SDK 9 up
     * the call goes to the Picasso-based loadImage(ImageView, String), which also reports load
     * time. Here aq.getView() must be an ImageView, or the cast throws ClassCastException.
     */
    public static void loadImage(AQuery aq, String url) {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "loadImage",AQuery.class, String.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{aq, url}).toPatchJoinPoint());
        }
        else {
            if (Build.VERSION.SDK_INT < 9) {
                aq.image(url, false, true, 0, 0, null, 0, Float.MAX_VALUE);
            }
            else {
                loadImage((ImageView) aq.getView(), url);
            }
        }
    }

    /**
     * Returns the shared Picasso, building it on first use from the application context so that
     * the static field holds no Activity.
     */
    public static Picasso getInstance(Context context) {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "getInstance",Context.class);
        if (patch != null) {
            return (Picasso) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{context}).toPatchJoinPoint());
        }
        else {
            if (picasso == null) {
                // setup the caching
                downloader = new OkHttp3Downloader(context.getApplicationContext());

                picasso = new Picasso.Builder(context.getApplicationContext()).downloader(downloader).build();
            }
            return picasso;
        }
    }


    /**
     * Hands out the shared downloader, creating it if needed, but never creates Picasso. When
     * getInstance later builds the singleton, it makes a fresh downloader and overwrites this
     * field, so one handed out earlier is not the one Picasso uses.
     */
    public static OkHttp3Downloader getOkHttp3Downloader(Context context) {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "getOkHttp3Downloader",Context.class);
        if (patch != null) {
            return (OkHttp3Downloader) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{context}).toPatchJoinPoint());
        }
        else {
            if (downloader == null) {
                // setup the caching
                downloader = new OkHttp3Downloader(context.getApplicationContext());
            }
            return downloader;
        }
    }

    /**
     * Drawable-resource counterpart of loadImage(AQuery, String): below SDK 9 AQuery sets the
     * resource directly, and from SDK 9 up Picasso loads it.
     */
    public static void loadImage(AQuery aq, int drawableId) {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "loadImage",AQuery.class, Integer.TYPE);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{aq, drawableId}).toPatchJoinPoint());
        }
        else {
            if (Build.VERSION.SDK_INT < 9) {
                aq.image(drawableId);
            }
            else {
                loadImage((ImageView) aq.getView(), drawableId);
            }
        }
    }

    /**
     * Returns a request that has not been started, so callers can add placeholder, fit or
     * transforms before into(). The view only supplies a Context when the singleton is still null,
     * and only then does a null view throw here.
     */
    public static RequestCreator picasso(ImageView view, String url) {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "picasso",ImageView.class, String.class);
        if (patch != null) {
            return (RequestCreator) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{view, url}).toPatchJoinPoint());
        }
        else {
            if(picasso == null){
                picasso = getInstance(view.getContext().getApplicationContext());
            }
            RequestCreator requestCreator = picasso.load(url);

            return requestCreator;
        }
    }

    /**
     * Unlike the URL overload, this goes through Picasso.with, the library's global instance, and
     * not the field built by getInstance, so resource loads do not use that instance's downloader.
     */
    public static RequestCreator picasso(ImageView view, int drawableId) {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "picasso",ImageView.class, Integer.TYPE);
        return patch != null ? (RequestCreator) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{view, drawableId}).toPatchJoinPoint()) : Picasso.with(view.getContext()).load(drawableId);
    }

    /**
     * Plain load with no size or crop options, timed and reported through GoogleAPIUtil; a null
     * view is ignored.
     */
    public static void loadImage(ImageView view, String url) {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "loadImage",ImageView.class, String.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{view, url}).toPatchJoinPoint());
        }
        else {
            if (view != null) {
                // Captured by the callback, so the measured time covers the whole request, and a
                // memory-cache hit reports roughly zero.
                final long start_time = System.currentTimeMillis();
                picasso(view, url).into(view, new Callback() {
                    @Override
                    public void onSuccess() {
                        Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onSuccess", null);
                        if (patch != null) {
                            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
                        }
                        else {
                            long end_time = System.currentTimeMillis();
                            // Duration in tenths of a second, truncated: 1,250 ms gives 12 and
                            // anything under 100 ms gives 0. It is sent as the event's second
                            // argument.
                            int duration = (int) ((end_time - start_time) / 100);
                            GoogleAPIUtil.getInstance().trackEvent("Image Download", duration + "", "");
                        }
                    }


                    @Override
                    public void onError() {
                        Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onError", null);
                        if (patch != null) {
                            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
                        }
                        else {
                            // Failures are counted with the fixed label "Fail" instead of a
                            // duration.
                            GoogleAPIUtil.getInstance().trackEvent("Image Download", "Fail", "");
                        }
                    }
                });
            }
        }
    }

    /**
     * No callback is attached, so these loads send no analytics event.
     */
    public static void loadImagewithCenterCrop(ImageView view, String url) {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "loadImagewithCenterCrop",ImageView.class, String.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{view, url}).toPatchJoinPoint());
        }
        else {
            if (view != null) {
                // fit() defers the request until the view has been measured. centerCrop fills
                // the view bounds and crops what falls outside.
                picasso(view, url).fit().centerCrop().into(view);
            }
        }
    }

    /**
     * Uses Picasso.with rather than the shared instance. ResizeTransformation scales the image to
     * 400 on its long side, and resize to thumbnailSize with centerInside keeps the result within
     * a 400 by 400 box.
     */
    public static void loadBigImage(ImageView view, String url) {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "loadBigImage",ImageView.class, String.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{view, url}).toPatchJoinPoint());
        }
        else {
            if (view != null) {
                Picasso.with(view.getContext())
                        .load(url)
                        .transform(new ResizeTransformation(400, 400))
                        .resize(thumbnailSize, thumbnailSize)
                        .centerInside()
                        .into(view);
            }
        }
    }

    /**
     * Goes through picasso(ImageView, int), so it also uses Picasso.with rather than the shared
     * instance; a null view is ignored.
     */
    public static void loadImage(ImageView view, int drawableId) {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "loadImage",ImageView.class, Integer.TYPE);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{view, drawableId}).toPatchJoinPoint());
        }
        else {
            if (view != null) {
                picasso(view, drawableId).into(view);
            }
        }
    }

    /**
     * The caller's ImageLoadCallback is passed straight to Picasso's into(), so it must be a
     * Picasso Callback. It is told of success or failure, and no timing event is sent.
     */
    public static void loadImage(ImageView view, String url, ImageLoadCallback imageLoadCallback) {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "loadImage",ImageView.class, String.class, ImageLoadCallback.class);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{view, url, imageLoadCallback}).toPatchJoinPoint());
        }
        else {
            if (view != null) {
                picasso(view, url).into(view, imageLoadCallback);
            }
        }
    }

    /**
     * The aspect ratio is applied before the fetch. It stays set even when a URL that is not
     * remote is then ignored ("//host" gets "http:" put in front). Only the exact value "true" of
     * size_specific_image_request appends the screen height, e.g. "&1x1920".
     */
    public static void loadImage(final ImageViewFresco imageView, String imageUrl, float aspectRatio) {
        // Null or empty input leaves the view untouched, including its aspect ratio.
        if (imageView != null && imageUrl != null && imageUrl.length() != 0) {
            imageView.setAspectRatio(aspectRatio);
            // Accepts "http" followed by any number of "s" and then "://", or a bare "//"; either
            // must be followed by at least one more character.
            if (!imageUrl.matches("^(((http)s*://)|(//)).+")) {
                return;
            }
            if (imageUrl.startsWith("//")) {
                imageUrl = "http:" + imageUrl;
            }
            if (AppConfig.getInstance().get("size_specific_image_request", "false").equals("true")) {
                imageUrl += "&1x" + imageView.getResources().getDisplayMetrics().heightPixels;
            }
            // The cast selects the loadImage(ImageView, String) overload, so this load is timed
            // and reported like the plain ones.
            loadImage((ImageView) imageView, imageUrl);
        }
    }

    /**
     * Big URL for the app Product model. The style comes from app_product_image_style and defaults
     * to "product", in which case the replacement in getImageUrl leaves the URL unchanged.
     */
    public static String getBigImageUrl(com.selbedex.android.model.Product product) {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "getBigImageUrl",com.selbedex.android.model.Product.class);
        return patch != null ? (String) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{product}).toPatchJoinPoint()) : getImageUrl(product, AppConfig.getInstance().get("app_product_image_style", "product"));
    }

    /**
     * ProductList counterpart, with the same style key and default.
     */
    public static String getBigImageUrl(ProductList.Product product) {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "getBigImageUrl",ProductList.Product.class);
        return patch != null ? (String) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{product}).toPatchJoinPoint()) : getImageUrl(product, AppConfig.getInstance().get("app_product_image_style", "product"));
    }


    /**
     * Small URL for ProductList products, using app_small_image_style with "small" as the default.
     */
    public static String getSmallImageUrl(ProductList.Product product) {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "getSmallImageUrl",ProductList.Product.class);
        return patch != null ? (String) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{product}).toPatchJoinPoint()) : getImageUrl(product, AppConfig.getInstance().get("app_small_image_style", "small"));
    }

    /**
     * Replaces every "-product." in the image URL with "-" + type + ".": with type "small",
     * ".../shoe-product.jpg" becomes ".../shoe-small.jpg". A URL without that marker comes back
     * unchanged, and a null image URL gives null.
     */
    public static String getImageUrl(ProductList.Product product, String type) {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "getImageUrl",ProductList.Product.class, String.class);
        if (patch != null) {
            return (String) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{product, type}).toPatchJoinPoint());
        }
        else {
            String url = product.getImage();
            if (url == null)
                return null;
            return url.replace("-product.", "-" + type + ".");
        }
    }

    /**
     * Small URL for the app Product model, with the same key and default as the ProductList
     * overload.
     */
    public static String getSmallImageUrl(com.selbedex.android.model.Product product) {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "getSmallImageUrl",com.selbedex.android.model.Product.class);
        return patch != null ? (String) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{product}).toPatchJoinPoint()) : getImageUrl(product, AppConfig.getInstance().get("app_small_image_style", "small"));
    }

    /**
     * Same replacement as the ProductList overload; product.getImage() must return non-null here
     * because its result is used directly.
     */
    public static String getImageUrl(com.selbedex.android.model.Product product, String type) {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "getImageUrl",com.selbedex.android.model.Product.class, String.class);
        return patch != null ? (String) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{product, type}).toPatchJoinPoint()) : product.getImage().replace("-product.", "-" + type + ".");
    }

    /**
     * Progressive load: the view shows the small image while the big one loads on top of it. When
     * small images are disabled by config, only the big URL is loaded, through loadImage(AQuery,
     * String). initRatio is used only on the AQuery path below SDK 9.
     */
    public static void loadImageWithPreset(final AQuery aq, final String bigUrl, final String smallUrl, final float initRatio) {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "loadImageWithPreset",AQuery.class, String.class, String.class, Float.TYPE);
        if (patch != null) {
            patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{aq, bigUrl, smallUrl, initRatio}).toPatchJoinPoint());
        }
        else {
            // Boolean.valueOf is true only for "true" in any letter case, so any other config
            // value, including a typo, turns the feature off.
            if (smallImageEnabled == null) {
                smallImageEnabled = Boolean.valueOf(AppConfig.getInstance().get("enable_app_small_image_loading", "true"));
            }
            if (preloaderEnabled == null) {
                preloaderEnabled = Boolean.valueOf(AppConfig.getInstance().get("enable_app_image_preloader", "true"));
            }
            if (smallImageEnabled) {
                if (Build.VERSION.SDK_INT < 9) {
                    // Decoded only once and only when needed; if the preloader is disabled, the
                    // preset stays null and AQuery shows no preloader.
                    if (preloaderEnabled && preloaderBitmap == null) {
                        preloaderBitmap = BitmapFactoryInstrumentation.decodeResource(aq.getContext().getResources(), R.drawable.preloader);
                    }
                    // The small image is requested with memory caching on, so the getCachedImage
                    // call right after can find it if it was already in memory.
                    aq.image(smallUrl, true, true, 0, 0, preloaderBitmap, 0, initRatio);
                    // On a memory hit, the big request starts at once with the small bitmap as its
                    // preset. Otherwise the small bitmap is fetched with ajax, and the big request
                    // waits for that callback.
                    Bitmap cachedImage = aq.getCachedImage(smallUrl);
                    if (cachedImage != null) {
                        aq.image(bigUrl, false, true, 0, 0, cachedImage, 0, initRatio);
                    }
                    else {
                        // The callback passes the downloaded bitmap to showBigImage, which starts
                        // the big request with it as the preset.
                        aq.ajax(smallUrl, Bitmap.class, new AjaxCallback() {
                            @Override
                            public void callback(String url, Object object, AjaxStatus status) {
                                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "callback",String.class, Object.class, AjaxStatus.class);
                                if (patch != null) {
                                    patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{url, object, status}).toPatchJoinPoint());
                                }
                                else {
                                    this.showBigImage(url, (Bitmap) object, status);
                                }
                            }

                            // shows the big image with the downloaded small one as placeholder
                            public void showBigImage(String url, Bitmap object, AjaxStatus status) {
                                Patch patch = EvdezoCrashReporter.getPatch(getClass(), "showBigImage",String.class, Bitmap.class, AjaxStatus.class);
                                if (patch != null) {
                                    patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{url, object, status}).toPatchJoinPoint());
                                }
                                else {
                                    aq.image(bigUrl, false, true, 0, 0, object, 0, initRatio);
                                }
                            }
                        });
                    }
                }
                else {
                    // Read on every call, unlike the two cached flags, and off by default.
                    boolean preloaderPicassoEnabled = Boolean.valueOf(AppConfig.getInstance().get("enable_app_image_preloader_picasso", "false"));
                    final ImageView view = (ImageView) aq.getView();
                    // The small request goes through the shared Picasso, so aq.getView() must be
                    // an ImageView.
                    RequestCreator requestCreator = picasso(view, smallUrl);
                    if (preloaderPicassoEnabled) {
                        requestCreator.placeholder(R.drawable.preloader);
                    }
                    requestCreator.into(view, new Callback() {
                        @Override
                        public void onSuccess() {
                            Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onSuccess", null);
                            if (patch != null) {
                                patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
                            }
                            else {
                                // Runs only after the small image is in the view, so getDrawable
                                // returns it and it becomes the big request's placeholder. If the
                                // small URL fails, onError does nothing and the big image is not
                                // requested.
                                picasso(view, bigUrl).placeholder(view.getDrawable()).into(view);
                            }
                        }


                        @Override
                        public void onError() {
                            Patch patch = EvdezoCrashReporter.getPatch(getClass(), "onError", null);
                            if (patch != null) {
                                patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
                            }
                        }
                    });
                }
            }
            else {
                loadImage(aq, bigUrl);
            }
        }
    }

    /**
     * Picasso transformation that keeps the aspect ratio. Landscape images are scaled to maxWidth
     * and portrait or square ones to maxHeight. With 400x400: 800x600 has ratio 0.75, giving
     * 400x300; 600x800 gives 300x400; a square takes the else branch and becomes 400x400. Small
     * sources are scaled up as well, so 200x100 becomes 400x200.
     */
    @EvdezoInclude
    static class ResizeTransformation implements Transformation {

        int maxWidth;
        int maxHeight;

        public ResizeTransformation(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Patch patch = EvdezoCrashReporter.getPatch(getClass(), "transform",Bitmap.class);
            if (patch != null) {
                return (Bitmap) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{source}).toPatchJoinPoint());
            }
            else {
                int targetWidth = maxWidth;
                int targetHeight = maxHeight;
                if (source.getWidth() > source.getHeight()) {
                    double ratio = (double) source.getHeight() / (double) source.getWidth();
                    // The cast truncates toward zero: 1000x333 gives 400 * 0.333 = 133.2, so the
                    // height becomes 133.
                    targetHeight = (int) (targetWidth * ratio);
                }
                else {
                    double ratio = (double) source.getWidth() / (double) source.getHeight();
                    targetWidth = (int) (targetHeight * ratio);
                }
                // Passing false turns off bilinear filtering when scaling.
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                // Picasso requires a transformation that returns a new bitmap to recycle its
                // input. When createScaledBitmap returns the same object because the size did not
                // change, that object is the result and must not be recycled.
                if (result != source) {
                    source.recycle();
                }
                return result;
            }
        }

        @Override
        public String key() {
            Patch patch = EvdezoCrashReporter.getPatch(getClass(), "key", null);
            if (patch != null) {
                return (String) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            }
            else {
                // Picasso uses this in its cache key to tell transformed results apart, so
                // instances with the same limits, such as "400x400", share cached output.
                return maxWidth + "x" + maxHeight;
            }
        }
    }

    /**
     * Opens a network connection synchronously, so it must run off the main thread. A null URL, a
     * failed connection or undecodable data all give null; exceptions are logged through
     * GoogleAPIUtil.
     */
    public static Bitmap getBitmapFromUrl(String url) {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "getBitmapFromUrl",String.class);
        if (patch != null) {
            return (Bitmap) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{url}).toPatchJoinPoint());
        }
        else {
            try {
                if (url != null) {
                    InputStream inputStream = URLConnectionInstrumentation.openConnection(new URL(url).openConnection()).getInputStream();
                    try {
                        Bitmap bitmap = BitmapFactoryInstrumentation.decodeStream(inputStream);
                        return bitmap;
                    } finally {
                        // Closed in finally so the stream is released whether decoding returns or
                        // throws.
                        inputStream.close();
                    }
                }
            }
            catch (Exception e) {
                GoogleAPIUtil.getInstance().logCaughtException(e);
            }
            return null;
        }
    }

    /**
     * Fetches a URL's content and turns it into a Drawable. The cast assumes getContent returns an
     * InputStream. A ClassCastException or any other failure is printed to the stack trace rather
     * than logged through GoogleAPIUtil, and null is returned.
     */
    public static Drawable loadImage(String pictureName) {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "loadImage",String.class);
        if (patch != null) {
            return (Drawable) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{pictureName}).toPatchJoinPoint());
        }
        else {
            try {
                InputStream is = (InputStream) new URL(pictureName).getContent();
                try {
                    // "src name" is only a label passed to Drawable.createFromStream.
                    Drawable drawable = Drawable.createFromStream(is, "src name");
                    return drawable;
                } finally {
                    is.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Decodes a content Uri at reduced size in two passes, each over its own stream. The first
     * pass reads only the dimensions, and the second decodes with a power-of-two inSampleSize. A
     * FileNotFoundException from the content resolver propagates to the caller.
     */
    public static Bitmap decodeUri(Uri selectedImage, Context context) throws FileNotFoundException {
        Patch patch = EvdezoCrashReporter.getPatch(ImageUtil.class, "decodeUri",Uri.class, Context.class);
        if (patch != null) {
            return (Bitmap) patch.apply(new PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(ImageUtil.class).setArguments(new Object[]{selectedImage, context}).toPatchJoinPoint());
        }
        else {
            // Decode image size
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // With inJustDecodeBounds set, no pixels are allocated; only outWidth and outHeight
            // are filled in.
            boundsOptions.inJustDecodeBounds = true;
            InputStream boundsIn = context.getContentResolver().openInputStream(selectedImage);
            try {
                BitmapFactoryInstrumentation.decodeStream(boundsIn, null, boundsOptions);
            } finally {
                closeQuietly(boundsIn);
            }
            // The new size we want to scale to
            final int REQUIRED_SIZE = 150;
            // Find the correct scale value. It should be the power of 2.
            int width_tmp = boundsOptions.outWidth, height_tmp = boundsOptions.outHeight;
            // Halves while both halves stay at least 150. For 1000x800, 500x400 passes (scale 2)
            // and 250x200 passes (scale 4), then 125 fails, so the scale is 4 and the image
            // decodes at about 250x200. An image with a side under 300 keeps scale 1.
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = scale;
            // A fresh stream is needed because the bounds pass consumed and closed the first one.
            InputStream in = context.getContentResolver().openInputStream(selectedImage);
            try {
                return BitmapFactoryInstrumentation.decodeStream(in, null, decodeOptions);
            } finally {
                closeQuietly(in);
            }
        }
    }

    /**
     * An IOException from close is logged and swallowed, so it cannot replace the result or
     * exception of the decode in decodeUri's finally blocks.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                GoogleAPIUtil.getInstance().logCaughtException(e);
            }
        }
    }

    /**
     * Same as getBitmapFromUrl but with no patch lookup: it blocks, and it returns null for a null
     * URL or any failure, which is logged through GoogleAPIUtil.
     */
    public static Bitmap getBitmap(String urlString){
        if (urlString != null) {
            try {
                URL url = new URL(urlString);
                InputStream in = URLConnectionInstrumentation.openConnection(url.openConnection()).getInputStream();
                try {
                    Bitmap bitmap = BitmapFactoryInstrumentation
                            .decodeStream(in);
                    return bitmap;
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                GoogleAPIUtil.getInstance().logCaughtException(e);
            }
        }
        return null;
    }

    /**
     * A null view or a null or empty URL is ignored, and so is a URL that is not remote ("//host"
     * gets "http:" put in front). Once the image is in, the view keeps the image's pixel width and
     * takes its height from the image's aspect ratio.
     */
    public static void loadQuizImage(final ImageViewFresco imageView, String imageUrl) {
        if (imageView == null || imageUrl == null || imageUrl.length() == 0
                || !imageUrl.matches("^(((http)s*://)|(//)).+")) {
            return;
        }
        if (imageUrl.startsWith("//")) {
            imageUrl = "http:" + imageUrl;
        }
        // Loads through the shared Picasso with its own callback, so no timing event is sent.
        picasso(imageView, imageUrl).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // Uses the loaded image's intrinsic size: a 600x300 image sets the width to 600
                // and the aspect ratio to 2.0, from which the height follows. Nothing changes if
                // the drawable or the layout params are missing.
                Drawable drawable = imageView.getDrawable();
                if (drawable != null && imageView.getLayoutParams() != null) {
                    imageView.getLayoutParams().width = drawable.getIntrinsicWidth();
                    imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    imageView.setAspectRatio((float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight());
                    // Needed so that the changed layout params and aspect ratio take effect.
                    imageView.requestLayout();
                }
            }

            // Failures leave the view as it was.
            @Override
            public void onError() {
            }
        });
    }
}

/*
 * Loads images from URLs, local file paths and resource ids, either into ImageViewFresco views
 * through the c_2 pipeline or as Bitmap and Drawable objects downloaded and decoded inside the
 * calling method. init or frescoInit must run first, because both store the Context that
 * loadImage(ImageViewFresco, int) and fetch later read from the static field. Remote view loads
 * share one path: the URL is checked against an http, https or protocol-relative pattern,
 * normalised, turned into a request and wrapped in a controller built from the view's current one,
 * which then replaces it. The bitmap helpers open connections through HttpInstrumentation and
 * decode with BitmapFactoryInstrumentation; two of them decode bounds first so a power-of-two
 * sample size can be chosen before the real decode.
 */
package com.evlanix.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.a.b_2;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.common.b.a_2;
import com.facebook.drawee.backends.pipeline.c_2;
import com.facebook.imagepipeline.h.e_2;
import com.facebook.l_2;
import com.evlanix.android.model.Product;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import e.y;

import especial.core.okhttp.AddCookiesInterceptor;
import especial.core.performancemonitor.MonitorOkhttpInterceptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * All members are static, so every caller shares the one stored context and the same pipeline
 * setup.
 */
public class ImageUtil {

    /**
     * Written by both init and frescoInit, each call replacing the previous value; it stays null
     * until one of them runs, and fetch casts it to Activity when size-specific requests are
     * enabled.
     */
    private static Context context = null;

    private static final int MAX_WIDTH = 300;

    private static final int MAX_HEIGHT = 300;

    /**
     * Side of a square with the same area as MAX_WIDTH by MAX_HEIGHT: ceil(sqrt(300 * 300)) =
     * ceil(300.0) = 300.
     */
    private static int size = (int) Math.ceil(Math.sqrt(MAX_WIDTH * MAX_HEIGHT));

    public static void init(Context ctx) {
        context = ctx;
        // Hands the just-stored context to c_2.a with no config, whereas frescoInit also passes a
        // config built around its own client.
        c_2.a(context);
    }

    /**
     * Downloads and decodes the full-size image in one pass. Because the catch takes Exception,
     * any failure, including a malformed URL or a runtime error while connecting or decoding, is
     * logged through GoogleAPIUtil and turned into null, as is a null urlString.
     */
    public static Bitmap getBitmap(String urlString){
        if (urlString != null) {
            try {
                URL url = new URL(urlString);
                InputStream in = HttpInstrumentation.openConnection(url.openConnection()).getInputStream();
                try {
                    Bitmap bitmap = BitmapFactoryInstrumentation
                            .decodeStream(in);
                    return bitmap;
                } finally {
                    // Closing in finally releases the stream even when decodeStream throws; the
                    // returned bitmap is already computed before the close runs.
                    in.close();
                }
            } catch (Exception e) {
                GoogleAPIUtil.getInstance().logCaughtException(e);
            }
        }
        return null;
    }

    /**
     * initialize the fresco for the context.
     * Customize the network client with monitoring and cookie interceptors.
     *
     * @param ctx
     */
    public static void frescoInit(Context ctx) {
        context = ctx;
        // Builds a y with three duration settings of 1, 2 and 2 minutes and two interceptors, the
        // monitoring one added before the cookie one; the cookie interceptor receives ctx, the
        // same object stored in context.
        y okHttpClient = new y.a_2()
                .c(1, TimeUnit.MINUTES)
                .b(2, TimeUnit.MINUTES)
                .a(2, TimeUnit.MINUTES)
                .a(new MonitorOkhttpInterceptor())
                .a(new AddCookiesInterceptor(ctx))
                .a();
        // The client reaches the pipeline only inside the config from ImagePipelineConfigFactory,
        // which is built from the stored context and passed to c_2.a.
        c_2.a(context,ImagePipelineConfigFactory.getImagePipelineConfig(context,okHttpClient));
    }

    public static void loadImage(final ImageViewFresco imageDraweeView, int imageId){
        // A null view or the sentinel id -1 leaves the view untouched; otherwise the drawable
        // comes from b_2.a with the static context, so init or frescoInit must already have stored
        // one.
        if(imageDraweeView == null || imageId == -1) {
        } else
            imageDraweeView.setImageDrawable(b_2.a(context,imageId));
    }

    /**
     * Loads Normal Bitmap
     *
     * @param imageView
     * @param imageUrl
     */
    public static void loadImage(final ImageView imageView,final String imageUrl){
        // Fetches through c_2.c() instead of a controller, so this overload works with a plain
        // ImageView; the subscriber registered below receives the decoded Bitmap.
        final com.facebook.e.c_2 dataSource =
                c_2
                        .c()
                        .a(com.facebook.imagepipeline.m.b_2.fromUri(Uri.parse(imageUrl)), l_2.f());
        dataSource.a(new com.facebook.imagepipeline.f.b_2() {
            @Override
            public void onNewResultImpl(final Bitmap bitmap) {
                // The copy is made inside the callback, before posting, so the view receives a
                // bitmap created here rather than the one handed to the callback; a null result
                // gives a null copy, which clears the view.
                final Bitmap copy = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
                // post queues the assignment on the view's message queue instead of touching the
                // view from the callback's thread.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            imageView.setImageBitmap(copy);
                        }finally {
                            // dataSource.h() runs in finally, after the bitmap is set, so it
                            // happens even if setImageBitmap throws.
                            dataSource.h();
                        }
                    }
                });

            }

            @Override
            public void onFailureImpl(com.facebook.e.c_2 dataSource) {

            }
        },a_2.a());
    }

    /**
     * Only a non-null view with a non-empty URL reaches fetchResized, which adds the
     * layout-adjusting listener that the plain loadImage path does not have.
     */
    public static void loadQuizImage(final ImageViewFresco imageDraweeView, String imageUrl){
        if(imageDraweeView != null) {
            if (imageUrl != null && imageUrl.length() != 0) {
                fetchResized(imageDraweeView, imageUrl);
            }
        }
    }

    private static void fetchResized(final ImageViewFresco imageView, String url) {
        if(url.matches("^(((http)s*://)|(//)).+") == false)
            return; //return if not remote url
        else {
            // A URL starting with // gets http: in front, so protocol-relative images are always
            // requested over plain http.
            if (url.startsWith("//"))
                url = "http:" + url; //now a full remote url
        }
        Log.d("TAG"," : fetchResized :"+url);

        // Both the intermediate and the final image resize the view, so the layout can change
        // twice, once for each.
        com.facebook.drawee.b.c_2<e_2> listener = new com.facebook.drawee.b.c_2<e_2>() {
            @Override
            public void onFinalImageSet(String id,e_2 imageInfo,Animatable animatable) {
                updateFrescoView(imageView, imageInfo);
            }

            @Override
            public void onIntermediateImageSet(String id,e_2 imageInfo) {
                updateFrescoView(imageView, imageInfo);
            }
        };

        com.facebook.imagepipeline.m.b_2 request = com.facebook.imagepipeline.m.c_2
                .a(Uri.parse(url))
                .b(true)
                .n();

        // The builder takes the request and the view's current controller before the listener is
        // attached; l() then builds the controller that replaces the view's.
        com.facebook.drawee.backends.pipeline.e_2 builder = (com.facebook.drawee.backends.pipeline.e_2)
                ((com.facebook.drawee.backends.pipeline.e_2) c_2.a()
                        .b(request))
                        .a(imageView.getController());

        com.facebook.drawee.backends.pipeline.e_2 builderwithListener =
                (com.facebook.drawee.backends.pipeline.e_2) builder.a(listener);

        imageView.setController(builderwithListener
                .l());

    }

    /**
     * Null info or a null view is ignored. Width becomes the image's pixel width and height is
     * left to the aspect ratio: a 600x900 image gives width 600 and ratio 600/900, about 0.667.
     * getLayoutParams must be non-null, since its fields are written directly.
     */
    private static void updateFrescoView(ImageViewFresco imageView, e_2 imageInfo) {
        if(imageInfo != null && imageView != null) {
            //keep width and change the height according to the aspect ratio
            imageView.getLayoutParams().width = imageInfo.getWidth();
            imageView.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
            imageView.setAspectRatio((float)imageInfo.getWidth()/(float)imageInfo.getHeight());
            // Needed because changing the layout params fields in place does not by itself start a
            // new measure pass.
            imageView.requestLayout();
        }
    }

    /**
     * Treats imageUrl as a local path: Uri.fromFile produces a file: URI, which skips the
     * remote-URL check in fetch and goes straight to setImageURI.
     */
    public static void loadFileImage(ImageViewFresco imageView,
                                              String imageUrl){
        if(imageView != null) {
            if (imageUrl != null && imageUrl.length() != 0) {
                File file = new File(imageUrl);
                imageView.setImageURI(Uri.fromFile(file));
            }
        }
    }

    /**
     * Null or empty URLs are ignored here; whether the URL is remote is checked in fetch.
     */
    public static void loadImage(final ImageViewFresco imageView,
                                         String imageUrl){
        if(imageView != null) {
            if (imageUrl != null && imageUrl.length() != 0) {
                fetch(imageView,imageUrl);
            }
        }
    }

    public static void loadImage(final ImageViewFresco imageView,
                                 String imageUrl,float aspectRatio){
        if(imageView != null) {
            if (imageUrl != null && imageUrl.length() != 0) {
                // The ratio is set before fetch checks the URL, so a non-remote URL still changes
                // the view's aspect ratio while loading nothing.
                imageView.setAspectRatio(aspectRatio);
                fetch(imageView,imageUrl);
            }
        }
    }

    private static void fetch(final ImageViewFresco imageView, String url){
        if(url.matches("^(((http)s*://)|(//)).+") == false)
            return; //return if not remote url
        else {
            if (url.startsWith("//"))
                url = "http:" + url; //now a full remote url
        }

        // The flag is compared as a string and must equal "true" exactly; a missing key defaults
        // to "false".
        if(AppConfig.getInstance().get("size_specific_image_request","false").equals("true")){
            // When the flag is on, the stored context must be an Activity, since it is cast to
            // reach the window manager.
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The display height in pixels is appended as text, e.g. a 1920-pixel-tall screen adds
            // "&1x1920" to the end of url.
            url += "&1x"+metrics.heightPixels;
        }

        com.facebook.imagepipeline.m.b_2 request = com.facebook.imagepipeline.m.c_2
                .a(Uri.parse(url))
                .b(true)
                .n();

        // Same request and controller building as fetchResized, but with no listener, so the
        // view's layout is not adjusted to the image size.
        com.facebook.drawee.backends.pipeline.e_2 builder = (com.facebook.drawee.backends.pipeline.e_2)
                ((com.facebook.drawee.backends.pipeline.e_2) c_2.a()
                        .b(request))
                        .a(imageView.getController());

        imageView.setController(builder
                .l());

    }

    /**
     * Loads an image and reports the result to the callback.
     *
     * @param imageView
     * @param imageUrl
     * @param callback
     */
    public static void loadImage(final ImageViewFresco imageView, String imageUrl, final ImageLoadCallback callback){

        // Unlike fetch, this accepts only URLs starting with http, with no // normalisation, and
        // loads by URI rather than a built request; a null view or a non-matching URL does nothing
        // and the callback is never called.
        if(imageView != null) {
            if (imageUrl != null && imageUrl.length() != 0 &&
                    imageUrl.matches("^http.*")) {

                com.facebook.drawee.b.c_2<e_2> listener = new com.facebook.drawee.b.c_2<e_2>() {
                    @Override
                    public void onFinalImageSet(
                            String id,
                            e_2 imageInfo,
                            Animatable anim) {
                        // A null callback is allowed. A final image with null info counts as an
                        // error, any other as success; intermediate images report nothing, so only
                        // the final result or a failure reaches the callback.
                        if (callback != null) {
                            if (imageInfo == null) {
                                callback.onError();
                            } else {
                                callback.onSuccess();
                            }
                        }
                    }

                    @Override
                    public void onIntermediateImageSet(String id,e_2 imageInfo) {
                    }

                    @Override
                    public void onFailure(String id,Throwable throwable) {
                        // Error handling.
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                };
                com.facebook.drawee.backends.pipeline.e_2 controllerBuilder = (com.facebook.drawee.backends.pipeline.e_2) c_2
                        .a()
                        .a(imageView.getController());
                com.facebook.drawee.backends.pipeline.e_2 draweeController =
                        (com.facebook.drawee.backends.pipeline.e_2) controllerBuilder.a(listener);
                // The builder starts from the view's current controller, gets the listener, then
                // the URI through a(Uri), and l() builds the controller set on the view.
                imageView.setController(draweeController.a(Uri.parse(imageUrl)).l());
            }
        }
    }



    /**
     * Style names come from AppConfig, defaulting to product and small; with the default product
     * style getImageUrl returns the image URL unchanged.
     */
    public static String getBigImageUrl(Product product) {
        return getImageUrl(product,AppConfig.getInstance().get("app_product_image_style", "product"));
    }

    public static String getSmallImageUrl(Product product){
        return getImageUrl(product,AppConfig.getInstance().get("app_small_image_style", "small"));
    }

    public static String getImageUrl(Product product, String size){
        // Replaces every "-product." with "-" + size + ".", e.g. shirt-product.jpg with size small
        // becomes shirt-small.jpg; an image URL without that marker comes back unchanged.
        // product.getImage() must be non-null.
        return product.getImage().replace("-product.", "-"+size+".");
    }

    /**
     * Used to limit the loading of place holder images.
     */
    public static boolean isPlaceErrorHolder(){
        // True only when the config value is exactly "true"; a missing key defaults to "true", so
        // placeholders load unless the config sets another value.
        return (AppConfig.getInstance().get("load_place_holder", "true").equals("true"))?true:false;
    }

    /**
     * This is to load all empty images, with out specific aspect ratios.
     */
    public static boolean isLoadEmptyImage(){
        // Same rule for load_image: any value other than the exact string "true" turns loading
        // off.
        return (AppConfig.getInstance().get("load_image", "true").equals("true"))?true:false;
    }

    /**
     * Create a bitmap from external(web) url
     * @param urlString
     */
    public static Bitmap getBitmapFromUrl(String urlString) {
        // Same download as getBitmap, but only MalformedURLException and IOException are caught
        // and logged; a runtime exception from connecting or decoding reaches the caller.
        if (urlString != null) {
            try {
                URL url = new URL(urlString);
                InputStream in = HttpInstrumentation.openConnection(url.openConnection()).getInputStream();
                try {
                    Bitmap bitmap = BitmapFactoryInstrumentation
                            .decodeStream(in);
                    return bitmap;
                } finally {
                    in.close();
                }
            } catch (MalformedURLException e) {
                GoogleAPIUtil.getInstance().logCaughtException(e);
            } catch (IOException e) {
                GoogleAPIUtil.getInstance().logCaughtException(e);
            }
        }
        return null;
    }

    /**
     * Allocate a resized bitmap.
     * A resized image helps avoid out of memory errors.
     * @param urlString
     */
    public static Bitmap getResizedBitmapFromUrl(String urlString) {
        Bitmap bitmap = null;
        if (urlString != null) {
            try {
                URL url = new URL(urlString);
                //Decode image size
                BitmapFactory.Options o = new BitmapFactory.Options();
                // First pass: with inJustDecodeBounds set, only outWidth and outHeight are filled
                // and no pixels are allocated. That stream is consumed, so the real decode opens a
                // second connection to the same URL.
                o.inJustDecodeBounds = true;
                InputStream boundsIn = HttpInstrumentation.openConnection(url.openConnection()).getInputStream();
                try {
                    BitmapFactoryInstrumentation
                            .decodeStream(boundsIn, null, o);
                } finally {
                    boundsIn.close();
                }

                o.inJustDecodeBounds = false;
                // The target is the device width by 200 pixels; calculateInSampleSize turns the
                // bounds read above into a power-of-two factor.
                o.inSampleSize = calculateInSampleSize(o, DisplayUtils.getDeviceWidth(),200);
                o.inPurgeable = true;
                // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving the
                // decoded bitmap's memory but dropping alpha.
                o.inPreferredConfig = Bitmap.Config.RGB_565;
                o.inDither = true;

                InputStream in = HttpInstrumentation.openConnection(url.openConnection()).getInputStream();
                try {
                    bitmap = BitmapFactoryInstrumentation
                            .decodeStream(in, null, o);
                } finally {
                    in.close();
                }

            } catch (MalformedURLException e) {
                GoogleAPIUtil.getInstance().logCaughtException(e);
            } catch (IOException e) {
                GoogleAPIUtil.getInstance().logCaughtException(e);
            }
        }
        // Null for a null, malformed or unreachable URL or undecodable data; otherwise the sampled
        // bitmap.
        return bitmap;
    }

    /**
     * Reads through url.getContent() cast to InputStream instead of HttpInstrumentation; every
     * exception, including a null or malformed URL or content that is not a stream, is printed and
     * yields null. createFromStream gets the fixed source name "src name".
     */
    public static Drawable loadImage(String urlString) {
        Drawable d = null ;
        try {
            URL url = new URL(urlString);
            InputStream in = (InputStream) url.getContent();
            try {
                d = Drawable.createFromStream(in, "src name");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }


    /**
     * Resizes the bitmap to a specific Limitation
     * @param uri
     * @param c
     * @throws FileNotFoundException
     */
    public static Bitmap decodeUri(Uri uri, Context c) throws FileNotFoundException {

        // Decode dimensions of the large bitmap
        int largeside = 150;
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Bounds-only pass; the real decode opens a second stream from the content resolver
        // because this one is consumed. openInputStream throws FileNotFoundException for a URI it
        // cannot open, and that reaches the caller.
        o.inJustDecodeBounds = true;
        InputStream boundsIn = c.getContentResolver().openInputStream(uri);
        try {
            BitmapFactoryInstrumentation.decodeStream(boundsIn, null, o);
        } finally {
            closeQuietly(boundsIn);
        }

        // The loop halves while both halves are at least 150, i.e. both sides are at least 300.
        // Example 1200x900: 600x450 at scale 2, 300x225 at scale 4, then 150x112 fails, so scale 4
        // is used. An image under 300 on either side keeps scale 1.
        int width = o.outWidth, height = o.outHeight, scale = 1;

        // Find the correct scale value as a power of 2
        while (width / 2 >= largeside && height / 2 >= largeside) {
            width /= 2;
            height /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only inSampleSize is set, so every other decode option keeps its default.
        options.inSampleSize = scale;

        InputStream in = c.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactoryInstrumentation
                    .decodeStream(in, null,
                            options);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Lets the finally blocks close without an IOException escaping and replacing the decode
     * result; a null stream is skipped.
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


    /*
    * This method ensures that output image is smaller in size than REQ_WIDTH and REQ_HEIGHT
    * If it is higher than this, then the best value for the inSampleSize is
    * calculated(which will be the power of 2).
    * */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {

        // Raw height and width of the image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Returns 1 when the image fits both limits. Otherwise it doubles while both halved sides
        // divided by the factor stay strictly above the request. Example 1600 high by 1200 wide
        // against 300 wide by 200 high: halves 800 and 600, factor 2 since 800 > 200 and 600 >
        // 300, then 400 > 200 but 300 > 300 fails, so 2 is returned and the decode is 800x600.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;


            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

}

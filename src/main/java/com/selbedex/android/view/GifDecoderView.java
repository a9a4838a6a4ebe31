/*
 * Plays an animated GIF read from the asset whose file name is the view's tag. After decoding, a
 * background thread walks the frames. For each frame it stores currentBitmap, posts frameUpdater
 * to the handler, and sleeps for that frame's delay. frameUpdater then sets the bitmap on the view
 * from the handler's thread. stopRendering clears the running flag, the bitmap and the decoder,
 * and the loop stops when it next sees one of them cleared.
 */
package com.selbedex.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.GifDecoder;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.io.IOException;
import java.io.InputStream;

@EvdezoInclude
public class GifDecoderView extends ImageView {
    private boolean running = false;
    private GifDecoder gifDecoder;
    private Bitmap currentBitmap;

    /**
     * Created on the constructor's thread, so frameUpdater runs on that thread's looper rather
     * than on the decoding thread.
     */
    final Handler handler = new Handler();
    final Runnable frameUpdater = new Runnable() {
        @Override
        public void run() {
            // Skips the update when stopRendering has cleared the bitmap or the bitmap has been
            // recycled.
            if((currentBitmap != null)&&!currentBitmap.isRecycled()) {
                GifDecoderView.this.setImageBitmap(currentBitmap);
            }
        }
    };

    public GifDecoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // The tag, for example set in the layout XML, names the asset file; if opening it
            // throws an IOException, the trace is printed and no animation starts.
            decodeStream(context.getAssets().open(getTag().toString()));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void decodeStream(final InputStream is) {
        gifDecoder = new GifDecoder();
        gifDecoder.read(is);
        running = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The frame count and loop count are read once, before playback begins.
                final int n = gifDecoder.getFrameCount();
                final int ntimes = gifDecoder.getLoopCount();
                int repetitionCounter = 0;
                try{
                    do {
                        for (int i = 0; i < n; i++) {
                            // Checked on each frame so that stopRendering, which nulls the
                            // decoder, ends the current pass early; running is already false by
                            // then, so the outer loop ends too.
                            if(gifDecoder != null)
                            {
                                currentBitmap = gifDecoder.getFrame(i);
                                int t = gifDecoder.getDelay(i);
                                handler.post(frameUpdater);
                                try {
                                    // An interrupt only prints the trace and playback moves on to
                                    // the next frame.
                                    Thread.sleep(t);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                break;
                            }
                        }
                        // A loop count of 0 leaves the counter at 0, so playback repeats until
                        // running is cleared. With a loop count of 2 the counter reaches 1, 2, 3,
                        // so 3 passes play.
                        if (ntimes != 0) {
                            repetitionCounter ++;
                        }
                    } while (running && (repetitionCounter <= ntimes));
                } catch (Exception e) {
                    // Any exception raised during playback ends the thread and is passed to
                    // logCaughtException.
                    GoogleAPIUtil.getInstance().logCaughtException(e);
                }
            }
        }).start();
    }
    public void stopRendering() {
        try
        {
            this.running = false;
            currentBitmap = null;
            gifDecoder = null;
        } catch (Exception e) {
            GoogleAPIUtil.getInstance().logCaughtException(e);
        }
    }

}

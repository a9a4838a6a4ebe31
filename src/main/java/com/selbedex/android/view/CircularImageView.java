/*
 * Draws the view's drawable as a circular image inside a ring of the border color. onMeasure sets
 * the view size and stores the content size, which is the size minus the border on each side.
 * onDraw reads the drawable's bitmap, scales it to the canvas, and paints it through a shader into
 * a circle sized from contentWidth only. When the size is not exact, measuring reuses the content
 * size from the previous pass.
 */
package com.selbedex.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

@EvdezoInclude
public class CircularImageView extends ImageView{

	/**
	 * Border thickness in pixels, added on each side of the content; defaults to 2.
	 */
	private int borderWidth = 2;
	/**
	 * Set in onMeasure to the measured width minus both borders; onDraw uses half of it as the
	 * radius of the image circle.
	 */
	private int contentWidth;
	private int contentHeight;
	
	private Bitmap bitmap;
	private BitmapShader shader;
	private Paint bitmapPaint;
	private Paint borderPaint;
	
	public CircularImageView(Context context) {
		super(context);
		initView();
	}
	
	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * Bitmap paint for inner bitmap
	 * Shape paint for border
	 */
	private void initView() {
		bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        
        borderPaint = new Paint();
        // This runs after borderPaint is created, so the null check in setBorderColor passes and
        // the default light gray is applied.
        setBorderColor(Color.LTGRAY);
        borderPaint.setAntiAlias(true);
	}
	
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		// This only redraws and does not request a new layout, so contentWidth keeps its old
		// border allowance until the next measure pass.
		this.invalidate();
	}
	
	public void setBorderColor(int borderColor) {
        if (borderPaint != null){
            borderPaint.setColor(borderColor);
        }
        this.invalidate();
    }
	
	private void loadDrawableBitmap() {
	    // The drawable must be a BitmapDrawable; any other drawable type fails this cast.
	    BitmapDrawable bitmapDrawable = (BitmapDrawable) this.getDrawable();
	   
	    // With no drawable set, the bitmap from an earlier draw is kept and drawn again.
	    if (bitmapDrawable != null) {
	    	bitmap = bitmapDrawable.getBitmap();
	    }
	}
	
	/**
	 * Scales the bitmap to the canvas and draws it inside a circular border
	 */
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		loadDrawableBitmap();
	    
	    if (bitmap != null) {
	    	// Scaling to the full canvas size lines the bitmap pixels up with canvas coordinates,
	    	// so the circle shows the matching region of the image; CLAMP extends the edge pixels
	    	// past the bitmap's bounds.
	    	shader = new BitmapShader(Bitmap.createScaledBitmap(bitmap, canvas.getWidth(), canvas.getHeight(), false), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
	    	bitmapPaint.setShader(shader);
	    	
			// Example: width 100 with border 2 gives contentWidth 96 and circleCenter 48, so both
			// circles are centred at (50, 50) with radii 50 and 48, leaving a 2 px ring.
			int circleCenter = contentWidth / 2;
			
			// The border circle is drawn first so the smaller image circle covers all of it except
			// the outer ring.
			canvas.drawCircle(borderWidth + circleCenter, borderWidth + circleCenter, circleCenter + borderWidth, borderPaint);
			canvas.drawCircle(borderWidth + circleCenter, borderWidth + circleCenter, circleCenter, bitmapPaint);
		}
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec, widthMeasureSpec);

		// Stored for onDraw and for the next measure pass that has no exact size.
		contentWidth = width - borderWidth * 2;
		contentHeight = height - borderWidth * 2;
		
		setMeasuredDimension(width, height);
	}
	
	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 0;

		// Only EXACTLY takes the given size; AT_MOST and UNSPECIFIED both fall to the else branch.
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// Without an exact size, the last content size plus the border is reused; the content size starts at 0.
			result = contentWidth + borderWidth * 2;
		}

		return result;
	}

	private int measureHeight(int measureSpecHeight, int measureSpecWidth) {
		int specMode = MeasureSpec.getMode(measureSpecHeight);
		int specSize = MeasureSpec.getSize(measureSpecHeight);
		int result = 0;

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = contentHeight + borderWidth * 2;
		}

		return result;
	}
}

/*
 * Wraps an EditText with a title label that sits lowered inside the field and animates up when the
 * field gains focus or gets text, then drops back when focus leaves an empty field. init reads the
 * XML attributes, but the child views only exist once onFinishInflate inflates the layout, so any
 * setter that touches editText or textView depends on that order. Each edit sends the current text
 * to an optional callback.
 */
package com.selbedex.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.util.FontChanger;

public class AnimatedEditText extends LinearLayout {
	private EditText editText;
	private TextView textView;
	/**
	 * Label drop in pixels, set in init from 28dp; at a density of 2.0 this is 56px, the
	 * translationY at which the title rests inside the field.
	 */
	private float OFFSET;
	private String titleText = null;
	private boolean multiline = false;
	private AnimatedEditTextCallback callback = null;
	private final OvershootInterpolator interpolator = new OvershootInterpolator(1);
	private TextWatcher textWatcher = null;
	/**
	 * Default length cap, turned into a LengthFilter in onFinishInflate unless
	 * setEditTextMaxLength has changed it first.
	 */
	private int maxLength = 255;

	public interface AnimatedEditTextCallback {
		void textChange(String text);
	}

	public AnimatedEditText(Context context) {
		super(context);
		init(null);
	}

	public AnimatedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public AnimatedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * The children are built here and not in the constructors, so editText and textView stay null
	 * until inflation finishes; titleText and multiline, already read from attributes, are applied
	 * now.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(LayoutInflater.from(getContext()).inflate(R.layout.animated_edittext, this, false));

		textView = (TextView) findViewById(R.id.tv);
		if (titleText != null) {
			textView.setText(titleText);
		}

		editText = (EditText) findViewById(R.id.et);
		Typeface typeface = FontChanger.getTypeface("Titillium.otf",getContext());
		editText.setTypeface(typeface);
		// Multiline fields are 112dp tall with text anchored top-left; single-line fields are
		// 52dp.
		if (multiline) {
			editText.setHeight((int) dptopx(112));
			editText.setGravity(Gravity.TOP | Gravity.LEFT);
			editText.setVerticalScrollBarEnabled(true);
		} else {
			editText.setHeight((int) dptopx(52));
		}

		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "Titillium.otf");
		editText.setTypeface(font);

		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		editText.setFilters(FilterArray);

		// Hint starts lowered inside the field
		ViewCompat.animate(textView).translationY(OFFSET).withLayer().setDuration(0L).setInterpolator(interpolator).start();
		// Focus raises the label to 0; losing focus lowers it to OFFSET only when the field is
		// empty, so typed content keeps the label raised.
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ViewCompat.animate(textView).translationY(0).withLayer().setDuration(500L).setInterpolator(interpolator).start();
				} else {
					if (!hasFocus && editText.getText().length() == 0) {
						ViewCompat.animate(textView).translationY(OFFSET).setDuration(500).setInterpolator(interpolator).start();
					}
				}
			}
		});

		// Sends the full text after every edit, including edits made through setText, when a
		// callback is set.
		textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (callback != null) {
					callback.textChange(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		editText.addTextChangedListener(textWatcher);

	}

	public void setTitleText(String text) {
		titleText = text;
		textView.setText(text);
	}

	public void moveHintUP() {
		ViewCompat.animate(textView).translationY(0).withLayer().setDuration(500L).setInterpolator(interpolator).start();
	}

	private void init(AttributeSet attrs) {
		OFFSET = dptopx(28);
		if (attrs != null) {
			// Styleable index 0 is read as the title string and index 1 as the multiline flag,
			// which defaults to false.
			TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.animatedEditText, 0, 0);
			titleText = ta.getString(0);
			multiline = ta.getBoolean(1, false);
			ta.recycle();
		}
	}

	public String getText() {
		return editText.getText().toString();
	}

	/**
	 * No focus event comes with a programmatic set, so the label is raised here, even for empty
	 * text.
	 */
	public void setText(String text) {
		editText.setText(text);
		moveHintUP();
	}

	public TextView getTextView() {
		return textView;
	}

	public EditText getEditText() {
		return editText;
	}

	private float dptopx(int dpValue) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
	}

	public void setCallback(AnimatedEditTextCallback callback) {
		this.callback = callback;
	}

	public void enableEditText(boolean flag) {
		editText.setFocusable(flag);
		editText.setClickable(flag);
		editText.setFocusableInTouchMode(flag);

	}

	/**
	 * The cap is stored so that a call made before inflation still takes effect when
	 * onFinishInflate builds the filter.
	 */
	public void setEditTextMaxLength(int maxLength) {
		this.maxLength = maxLength;
		if (editText != null) {
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(this.maxLength);
			editText.setFilters(FilterArray);
		}
	}

	/**
	 * Unlike the max length, the input type is not stored, so a call made before inflation has no
	 * effect.
	 */
	public void setEditInputType(int inputType) {
		if (editText != null) {
			editText.setInputType(inputType);
		}
	}
}

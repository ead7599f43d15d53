package com.galleto.android.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Number picker with an increment button, a numeric text field and a decrement button, in that
 * order, so child 1 is the EditText callers read. setRange and the buttons keep the value within
 * the range; typed text is not checked.
 */
public class NumberPicker extends LinearLayout {
	private final EditText mText;
	private int mStart;
	/**
	 * Both bounds start at 0, so until setRange is called every value is shown as 0.
	 */
	private int mEnd;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		Button increment = new Button(context);
		increment.setText("+");
		increment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeCurrent(getCurrent() + 1);
			}
		});

		mText = new EditText(context);
		mText.setInputType(InputType.TYPE_CLASS_NUMBER);
		mText.setGravity(Gravity.CENTER);

		Button decrement = new Button(context);
		decrement.setText("-");
		decrement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeCurrent(getCurrent() - 1);
			}
		});

		addView(increment);
		addView(mText);
		addView(decrement);
		// With the range still 0 to 0 the field starts at 0.
		changeCurrent(0);
	}

	/**
	 * Keeps the value shown, moved into the new range when it falls outside.
	 */
	public void setRange(int start, int end) {
		// The current value is clamped to the new range: 15 with range 1 to 10 becomes 10.
		setRange(start, end, getCurrent());
	}

	public void setRange(int start, int end, int current) {
		mStart = start;
		mEnd = end;
		changeCurrent(current);
	}

	// The value shown, including typed text; an empty field counts as the start.
	private int getCurrent() {
		String text = mText.getText().toString();
		if (text.length() == 0) {
			return mStart;
		}
		// Typed text is used as it stands, even when it lies outside the range.
		return Integer.parseInt(text);
	}

	private void changeCurrent(int current) {
		// The value is clamped to the range: with range 1 to 10, 12 becomes 10 and -3 becomes 1.
		// When start is above end, start is shown.
		mText.setText(String.valueOf(Math.max(mStart, Math.min(mEnd, current))));
		// Keeps the caret after the last digit.
		mText.setSelection(mText.getText().length());
	}
}

package com.alimuzaffar.lib.pin;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for PinEntryEditText (the served release needs AndroidX, this app uses the support
 * library): a plain text field for a pin of android:maxLength characters (4 when not given) that
 * tells its listener once that many are typed.
 */
public class PinEntryEditText extends EditText {

	private final int numChars;
	private OnPinEnteredListener onPinEnteredListener;

	public PinEntryEditText(Context context) {
		this(context, null);
	}

	public PinEntryEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		numChars = attrs == null ? 4
				: attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (onPinEnteredListener != null && s.length() == numChars) {
					onPinEnteredListener.onPinEntered(s);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setOnPinEnteredListener(OnPinEnteredListener listener) {
		onPinEnteredListener = listener;
	}

	/** Told once the whole pin is typed. */
	public interface OnPinEnteredListener {
		void onPinEntered(CharSequence pin);
	}
}

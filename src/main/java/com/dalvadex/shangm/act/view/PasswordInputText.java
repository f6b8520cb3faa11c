package com.dalvadex.shangm.act.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six boxes for a numeric pay password. The digits go into a hidden edit box and each typed digit
 * shows as a dot; when the sixth digit is typed the password is reported.
 */
public class PasswordInputText extends FrameLayout {

	private static final int LENGTH = 6;

	private final EditText inputEdit;
	private final TextView[] boxes = new TextView[LENGTH];
	private InputFinishListener inputFinishListener;

	public PasswordInputText(Context context) {
		this(context, null);
	}

	public PasswordInputText(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;

		inputEdit = new EditText(context);
		inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
		inputEdit.setAlpha(0f);
		// One pixel in the corner: it takes the keys, while taps go to this view.
		addView(inputEdit, new LayoutParams(1, 1));

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		GradientDrawable frame = new GradientDrawable();
		frame.setColor(Color.WHITE);
		frame.setStroke((int) density, Color.parseColor("#CCCCCC"));
		for (int i = 0; i < LENGTH; i++) {
			TextView box = new TextView(context);
			box.setGravity(Gravity.CENTER);
			box.setTextColor(Color.BLACK);
			box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			box.setBackground(frame.getConstantState().newDrawable());
			row.addView(box, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			boxes[i] = box;
		}
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				for (int i = 0; i < LENGTH; i++) {
					boxes[i].setText(i < s.length() ? "●" : "");
				}
				if (s.length() == LENGTH && inputFinishListener != null) {
					inputFinishListener.onInput(s.toString());
				}
			}
		});
		inputEdit.requestFocus();
	}

	public EditText getInputEdit() {
		return inputEdit;
	}

	public void setInputFinishListener(InputFinishListener listener) {
		inputFinishListener = listener;
	}

	public interface InputFinishListener {
		void onInput(String input);
	}
}

/*
 * Button that inflates an icon above a label and reads four custom attributes. Position picks an
 * up or down background, variant picks the black or yellow drawables, and the optional icon and
 * label fill the children. The Checkable methods do nothing, so isChecked always returns false.
 */
package com.tornetec.store.android.afmusic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornetec.store.android.afmusic.R;

public class MITSButton extends LinearLayout implements Checkable {
	private static final String TAG = "MITSMITSButton";
	/**
	 * These are values of the position and variant attributes. BOTTOM and YELLOW are the defaults
	 * when an attribute is unset.
	 */
	private static final int BOTTOM = -1;
	private static final int TOP = 1;
	private static final int YELLOW = 1;
	private static final int BLACK = 0;
	private TextView txtLabel;
	private ImageView imgIcon;
	private int mPosition;
	
	public MITSButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		View.inflate(context, R.layout.mits_button, this);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		
		txtLabel = (TextView) findViewById(R.id.txtLabel);
		imgIcon = (ImageView) findViewById(R.id.imgIcon);
		
		// Get the attributes: 0 = position, 1 = variant, 2 = icon, 3 = text
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MITSButton, 0, 0);
		mPosition = ta.getInt(R.styleable.MITSButton_position, BOTTOM);
		int variant = ta.getInt(R.styleable.MITSButton_variant, YELLOW);
		
		// Any position other than -1, such as TOP, uses the up background. Any variant other than
		// 0 uses the yellow drawables.
		if (mPosition == BOTTOM)
			setBackgroundResource((variant == BLACK) ? R.drawable.button_black_down : R.drawable.button_down);
		else
			setBackgroundResource((variant == BLACK) ? R.drawable.button_black_up : R.drawable.button_up);

		// Some resources might not be available. Check...
		if (ta.hasValue(R.styleable.MITSButton_icon)) {
			imgIcon.setImageResource(ta.getResourceId(R.styleable.MITSButton_icon, 0));
		}
		
		if (ta.hasValue(R.styleable.MITSButton_label)) {
			TypedValue tv = new TypedValue();
			ta.getValue(R.styleable.MITSButton_label, tv);
			// A literal text in XML arrives as TYPE_STRING and is set directly; otherwise the
			// value is read as a string resource id.
			if (tv.type == TypedValue.TYPE_STRING)
				txtLabel.setText(tv.string);
			else
				txtLabel.setText(ta.getResourceId(R.styleable.MITSButton_label, 0));
		} else {
			// Without a label, the text view is removed from the layout, leaving only the icon.
			txtLabel.setVisibility(GONE);
		}
		// Releases the TypedArray, so it must not be read after this call.
		ta.recycle();
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public void setChecked(boolean checked) {
		
	}

	@Override
	public void toggle() {
		
	}
	
	public void setLabel(int resid) {
		txtLabel.setText(resid);
	}
	
	public void setIcon(int resid) {
		imgIcon.setImageResource(resid);
	}

}

/*
 * Reuses the mits_button layout and the MITSButton attributes to build an icon-over-label button.
 * Position selects the up or down background and variant selects black or yellow. There are no
 * setters, so the icon and label stay as inflated.
 */
package com.tornetec.store.android.afmusic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornetec.store.android.afmusic.R;

public class MITSCompoundButton extends LinearLayout {
	private static final String TAG = "MITSMITSButton";
	private static final int BOTTOM = -1;
	private static final int TOP = 1;
	private static final int YELLOW = 1;
	private static final int BLACK = 0;
	private TextView txtLabel;
	private ImageView imgIcon;
	private int mPosition;
	
	public MITSCompoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		View.inflate(context, R.layout.mits_button, this);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		
		txtLabel = (TextView) findViewById(R.id.txtLabel);
		imgIcon = (ImageView) findViewById(R.id.imgIcon);
		
		// Get the attributes: 0 = position, 1 = variant, 2 = icon, 3 = text
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MITSButton, 0, 0);
		// An unset position defaults to BOTTOM (-1), and an unset variant defaults to YELLOW (1).
		mPosition = ta.getInt(R.styleable.MITSButton_position, BOTTOM);
		int variant = ta.getInt(R.styleable.MITSButton_variant, YELLOW);
		
		// Only a position of -1 gives the down background, and only a variant of 0 gives the black
		// drawables.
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
			// Literal XML text is set as is; a reference is resolved as a string resource id.
			if (tv.type == TypedValue.TYPE_STRING)
				txtLabel.setText(tv.string);
			else
				txtLabel.setText(ta.getResourceId(R.styleable.MITSButton_label, 0));
		} else {
			// Without a label the text view takes no space.
			txtLabel.setVisibility(GONE);
		}
		// The TypedArray must not be used after it is recycled.
		ta.recycle();
	}


}

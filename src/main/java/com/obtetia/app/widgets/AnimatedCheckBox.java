/*
 * A check box whose click plays a flip: it spins half a turn while shrinking to half size, toggles
 * at that midpoint, then spins the other half turn back to full size. performClick builds both
 * halves and chains them through a listener on the first. superPerformClick is how the deferred
 * toggle reaches the stock CheckBox click handling.
 */
package com.obtetia.app.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

public class AnimatedCheckBox extends CheckBox {
	private static final float SCALE_DOWN_AMOUNT = 0.5f;
	/**
	 * Total for both halves in milliseconds; each half gets 250 / 2 = 125 ms.
	 */
	private static final int ROTATE_ANIMATION_DURATION = 250;
	
	public AnimatedCheckBox(Context context) {
		super(context);
		// Placeholder click listener with an empty body; the toggle itself comes from
		// performClick.
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
	}
	
	public AnimatedCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
	}
	
	public AnimatedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnimatedCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
	
	/**
	 * Runs the inherited click, which toggles the checked state and notifies click listeners;
	 * performClick calls it from the animation callback.
	 */
	public boolean superPerformClick() {
        return super.performClick();
    }

	/**
	 * Flips and shrinks the box; the actual click (state toggle) happens at the
	 * halfway point, after which the box flips back to full size.
	 */
	@Override
	public boolean performClick() {
		// Rotation and both scales run together; the first half goes from 0 to 180 degrees and
		// from scale 1 to 0.5.
		ObjectAnimator rotateAnimationFirstHalf = ObjectAnimator.ofFloat(this, "rotation", 0, 180);
		ObjectAnimator scaleXAnimationFirstHalf = ObjectAnimator.ofFloat(this, "scaleX", 1, SCALE_DOWN_AMOUNT);
		ObjectAnimator scaleYAnimationFirstHalf = ObjectAnimator.ofFloat(this, "scaleY", 1, SCALE_DOWN_AMOUNT);
		rotateAnimationFirstHalf.setDuration(ROTATE_ANIMATION_DURATION / 2);
		scaleXAnimationFirstHalf.setDuration(ROTATE_ANIMATION_DURATION / 2);
		scaleYAnimationFirstHalf.setDuration(ROTATE_ANIMATION_DURATION / 2);

		// The second half continues from 180 to 360 degrees, a full turn that looks the same as 0,
		// and returns the scale to 1.
		ObjectAnimator rotateAnimationSecondHalf = ObjectAnimator.ofFloat(this, "rotation", 180, 360);
		ObjectAnimator scaleXAnimationSecondHalf = ObjectAnimator.ofFloat(this, "scaleX", SCALE_DOWN_AMOUNT,
				1);
		ObjectAnimator scaleYAnimationSecondHalf = ObjectAnimator.ofFloat(this, "scaleY", SCALE_DOWN_AMOUNT,
				1);
		rotateAnimationSecondHalf.setDuration(ROTATE_ANIMATION_DURATION / 2);
		scaleXAnimationSecondHalf.setDuration(ROTATE_ANIMATION_DURATION / 2);
		scaleYAnimationSecondHalf.setDuration(ROTATE_ANIMATION_DURATION / 2);

		AnimatorSet animatorSetFirstHalf = new AnimatorSet();
		animatorSetFirstHalf.play(rotateAnimationFirstHalf).with(scaleXAnimationFirstHalf)
				.with(scaleYAnimationFirstHalf);

		final AnimatedCheckBox box = this;
		final AnimatorSet animatorSetSecondHalf = new AnimatorSet();
		animatorSetSecondHalf.play(rotateAnimationSecondHalf).with(scaleXAnimationSecondHalf)
				.with(scaleYAnimationSecondHalf);
		
		animatorSetFirstHalf.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				// Because the toggle waits until the first half ends, the state changes while the
				// box is at its smallest and turned halfway.
				box.superPerformClick();
				animatorSetSecondHalf.start();
			}
			@Override
			public void onAnimationCancel(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
		});
		
		animatorSetFirstHalf.start();
		
		// Returns true at once, before the deferred toggle has happened.
		return true;
	}
	
	
	
}

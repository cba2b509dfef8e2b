/*
 * Sets up a TextInputLayout end icon that defaults to the cancel drawable. It registers this
 * delegate's text watcher and end-icon listener with the layout, and builds animators that fade
 * and scale the icon in and fade it out. initialize must run before animateEndIcon, because both
 * animator fields stay null until then. onSuffixChanged passes suffix visibility changes to
 * animateEndIcon only while the layout has suffix text. isEditTextActive reports whether the edit
 * text holds text while it or the end icon view has focus.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.widget.EditText;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.textfield.TextInputLayout;

import galrotix.quickreminder.R;

public final class ClearTextEndIconDelegate extends EndIconDelegate {
	public final ClickTouchListener clickListener = new ClickTouchListener(this, (byte) 0);
	public final FocusChangeListener focusListener = new FocusChangeListener(this, (byte) 0);
	/**
	 * One watcher instance is kept so that the same object is both added to the layout's g0 list
	 * and attached to the current edit text.
	 */
	public final TextWatcherAdapter textWatcher = new TextWatcherAdapter(this, (byte) 0);
	public final EndIconChangedListener endIconChangedListener = new EndIconChangedListener(this, (byte) 0);
	/**
	 * Both animators are null until initialize builds them.
	 */
	public ValueAnimator hideAnimator;
	public AnimatorSet showAnimator;

	public ClearTextEndIconDelegate(TextInputLayout textInputLayout, int customEndIcon) {
		super(textInputLayout, customEndIcon);
	}

	@Override
	public final void initialize() {
		int endIcon = 0;
		// A customEndIcon of 0 selects the default cancel drawable. Any other value is passed on as
		// the drawable resource.
		if (this.customEndIcon == 0) {
			endIcon = R.drawable.mtrl_ic_cancel;
		} else {
			endIcon = this.customEndIcon;
		}

		this.textInputLayout.setEndIconDrawable(endIcon);
		this.textInputLayout.setEndIconContentDescription(this.textInputLayout.getResources().getText(R.string.clear_text_end_icon_content_description));
		this.textInputLayout.setEndIconOnClickListener(new ViewClickRouter(this, (byte) 2));
		this.textInputLayout.g0.add(this.textWatcher);
		// If no edit text is set yet, the watcher is registered in g0 but not attached here.
		if (this.textInputLayout.getEditText() != null) {
			this.textWatcher.attach(this.textInputLayout);
		}
		this.textInputLayout.k0.add(this.endIconChangedListener);
		// The show set plays a 150 ms fast-out-slow-in scale from 0.8 to 1.0 together with a 100
		// ms linear fade in, so the whole set finishes after 150 ms.
		ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.8F, 1.0F);
		scaleAnimator.setInterpolator(AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR);
		scaleAnimator.setDuration(150);
		scaleAnimator.addUpdateListener(new AnimatorUpdateListener(this, (byte) 1));
		ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
		TimeInterpolator linearInterpolator = AnimationUtils.LINEAR_INTERPOLATOR;
		alphaAnimator.setInterpolator(linearInterpolator);
		alphaAnimator.setDuration(100);
		alphaAnimator.addUpdateListener(new AnimatorUpdateListener(this, (byte) 0));
		this.showAnimator = new AnimatorSet();
		this.showAnimator.playTogether(scaleAnimator, alphaAnimator);
		this.showAnimator.addListener(new AnimatorStateListener(this, (byte) 0));
		// Hiding is a fade only, from 1 to 0 over 100 ms, with no scale change.
		ValueAnimator hideAnimator = ValueAnimator.ofFloat(1.0F, 0.0F);
		hideAnimator.setInterpolator(linearInterpolator);
		hideAnimator.setDuration(100);
		hideAnimator.addUpdateListener(new AnimatorUpdateListener(this, (byte) 0));
		hideAnimator.addListener(new AnimatorStateListener(this, (byte) 1));
		this.hideAnimator = hideAnimator;
	}

	@Override
	public final void onSuffixChanged(boolean isVisible) {
		if (this.textInputLayout.getSuffixText() == null) {
			return;
		} else {
			this.animateEndIcon(isVisible);
		}
	}

	public final void animateEndIcon(boolean show) {
		boolean skipAnimation;
		// If the end icon's visibility already matches the requested state, the animator is started
		// and then ended at once. It jumps to its final values, and its listeners still run.
		if (this.textInputLayout.isEndIconVisible() == show) {
			skipAnimation = true;
		} else {
			skipAnimation = false;
		}

		// A show request while the show set is already running is ignored. A hide request always
		// cancels the show set and restarts the hide animator. For example, show=true with the
		// icon already visible starts the show set and ends it at once.
		if (show && !this.showAnimator.isRunning()) {
			this.hideAnimator.cancel();
			this.showAnimator.start();
			if (skipAnimation) {
				this.showAnimator.end();
			}
		} else if (!show) {
			this.showAnimator.cancel();
			this.hideAnimator.start();
			if (skipAnimation) {
				this.hideAnimator.end();
			}
		}
	}

	public final boolean isEditTextActive() {
		EditText editText = this.textInputLayout.getEditText();
		boolean active;
		// True only when the edit text exists, has text, and either it or the end icon has focus. A
		// missing edit text gives false.
		if (editText != null && (editText.hasFocus() || this.endIconView.hasFocus()) && editText.getText().length() > 0) {
			active = true;
		} else {
			active = false;
		}

		return active;
	}
}

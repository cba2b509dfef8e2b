/*
 * Drives an AnimationDrawable's frame index with an ObjectAnimator on its "currentIndex" property.
 * The animator runs for the sum of all frame durations, and the per-frame durations, listed in
 * playback order, are handed to a FrameInterpolator used as the animator's interpolator. reverse,
 * start and cancel forward straight to that animator.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;

public final class AnimationDrawableAnimator extends DialogFactory {
    public final ObjectAnimator animator;
    public final boolean oneShot;

    public AnimationDrawableAnimator(AnimationDrawable animationDrawable, boolean reversed, boolean isOneShot) {
        FrameInterpolator frameInterpolator;
        int startFrame;
        int endFrame;
        int numberOfFrames = animationDrawable.getNumberOfFrames();

        // Reversed playback runs from the last index down to 0; with 5 frames that is 4 to 0.
        startFrame = reversed ? numberOfFrames - 1 : 0;
        endFrame = reversed ? 0 : numberOfFrames - 1;
        frameInterpolator = new FrameInterpolator();

        int frameCount = animationDrawable.getNumberOfFrames();
        frameInterpolator.frameCount = frameCount;
        int[] frameDurations = frameInterpolator.durations;
        // The durations array is reallocated only when it is missing or shorter than frameCount.
        if (frameDurations == null || frameDurations.length < frameCount) {
            frameDurations = new int[frameCount];
            frameInterpolator.durations = frameDurations;
        }

        int totalDuration = 0;
        for (int frameIndex = 0; frameIndex < frameCount; ++frameIndex) {
            // When reversed, durations are stored in playback order: frame durations 10, 20, 30
            // are stored as 30, 20, 10, for a total of 60.
            int frameDuration = animationDrawable.getDuration(reversed ? (frameCount - frameIndex - 1) : frameIndex);
            frameDurations[frameIndex] = frameDuration;
            totalDuration += frameDuration;
        }
        frameInterpolator.totalDuration = totalDuration;

        animator = ObjectAnimator.ofInt(animationDrawable, "currentIndex", startFrame, endFrame);
        // With auto-cancel, starting another ObjectAnimator on the same drawable and property
        // cancels this one.
        animator.setAutoCancel(true);
        animator.setDuration(frameInterpolator.totalDuration);
        animator.setInterpolator(frameInterpolator);
        this.oneShot = isOneShot;
    }

    @Override
    public final void reverse() {
        animator.reverse();
    }

    @Override
    public final void start() {
        animator.start();
    }

    @Override
    public final void cancel() {
        animator.cancel();
    }

    @Override
    public final boolean isOneShot() {
        return oneShot;
    }
}

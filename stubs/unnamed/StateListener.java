// Stands for androidx.core.view.ViewPropertyAnimatorListener (onAnimationStart/onAnimationCancel, View parameter removed), as VoiceNoteCompat implements it.
package unnamed;

public interface StateListener {
    void onStart();

    void onStop();
}

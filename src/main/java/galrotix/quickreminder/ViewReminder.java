package galrotix.quickreminder;

import unnamed.BaseActivity;

/** One reminder shown: title, message or checklist, image and voice note. */
public class ViewReminder extends BaseActivity {

    public int dpToPx(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}

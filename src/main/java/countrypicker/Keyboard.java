package countrypicker;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** The country dialog's keyboard: dialogContext is the context of the dialog last opened. */
public final class Keyboard {

    public static Context dialogContext;

    private Keyboard() {
    }

    /** Hides the soft keyboard of the view that has the focus in context, if it is an activity. */
    public static void hide(Context context) {
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }
}

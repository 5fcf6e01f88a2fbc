/*
 * Shows toasts. toast uses the given context and the short duration. showMessage takes its context
 * from a view and picks long or short from the flag, and show and showInfo simply call
 * showMessage.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/** Short messages to the user. The boolean asks for the long duration. */
public abstract class ToastUtil {

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(View view, String message, boolean longDuration) {
        Toast.makeText(view.getContext(), message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void show(View view, String message, boolean longDuration) {
        showMessage(view, message, longDuration);
    }

    public static void showInfo(View view, String message, boolean longDuration) {
        showMessage(view, message, longDuration);
    }
}

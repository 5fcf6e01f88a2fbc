/*
 * Touch listener that returns false, leaving every touch to the view's normal handling.
 */
package app.settings;

import android.view.MotionEvent;
import android.view.View;

public final class NoOpTouchListener implements View.OnTouchListener {

   @Override
   public final boolean onTouch(View v, MotionEvent event) {
      return false;
   }
}

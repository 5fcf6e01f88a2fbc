/*
 * Handles the buttons of the license dialogs. Modes 0 and 1 check the entered email, store it, log
 * a full or trial license request and show a confirmation. Mode 2 checks the email and then opens
 * a PixKey activation dialog. The second constructor sets mode 3, which stores the entered PixId,
 * shows it in a text view and closes its dialog.
 */
package app.settings;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import privero.app.MainActivity;
import prefs.PrefsHelper;
import app.ui.ToastUtil;

public final class LicenseDialogListener implements View.OnClickListener {

   public final int mode;

   public final EditText emailInput;
   /**
    * Typed as KeyEvent.Callback so one field can hold either the activity (modes 0 to 2) or a
    * TextView (mode 3), since Activity, View and Dialog all implement that interface.
    */
   public final KeyEvent.Callback target;
   /**
    * Holds a View for modes 0 to 2, used to anchor error toasts, or the AlertDialog to dismiss in
    * mode 3.
    */
   public final KeyEvent.Callback dialog;

   public LicenseDialogListener(MainActivity activity, EditText emailInput, View dialog, int mode) {
      this.target = (KeyEvent.Callback) activity;
      this.emailInput = emailInput;
      this.dialog = (KeyEvent.Callback) dialog;
      this.mode=mode;
   }

   public LicenseDialogListener(EditText emailInput, TextView target, AlertDialog dialog) {
      this.mode = 3;
      this.emailInput = emailInput;
      this.target = (KeyEvent.Callback)target;
      this.dialog = (KeyEvent.Callback)dialog;
   }

   @Override
   public final void onClick(View view) {

      KeyEvent.Callback dialog = this.dialog;
      KeyEvent.Callback target = this.target;
      View view1;

      switch (mode){

      case 0:
         File appDir = MainActivity.appDir;
         String email = this.emailInput.getText().toString();
         // The only check is for an "@". For example, "a@b" passes, while "ab" shows the error
         // toast and leaves the request dialog open.
         if (email != null && email.contains("@")) {
            PrefsHelper.putString(2131755291, email);
            MainActivity activity = (MainActivity)target;
            activity.logEvent("Request", "Request Full");
            // Closes the request dialog before the confirmation appears; the confirmation cannot
            // be cancelled, so only its button closes it.
            activity.licenseDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("License");
            builder.setMessage("License request sent.\n\nWe will contact you shortly at: " + email);
            builder.setCancelable(false);
            builder.setPositiveButton(2131755013, (new DialogButtonListener(12)));
            builder.create().show();
         } else {
            view1 = (View)dialog;
            // The error toast is skipped when no dialog view was given.
            if (view1 != null) {
               ToastUtil.show(view1, "Please enter a valid email address", false);
            }
         }
         break;

      case 1:
         appDir = MainActivity.appDir;
         email = this.emailInput.getText().toString();
         if (email != null && email.contains("@")) {
            PrefsHelper.putString(2131755291, email);
            MainActivity activity = (MainActivity)target;
            activity.logEvent("Request", "Request Trial");
            activity.licenseDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("License");
            builder.setMessage("License request sent.\n\nWe will contact you shortly at: " + email);
            builder.setCancelable(false);
            builder.setPositiveButton(2131755013,(new DialogButtonListener(13)));
            builder.create().show();
         } else {
            view1 = (View)dialog;
            if (view1 != null) {
               ToastUtil.show(view1, "Please enter a valid email address", false);
            }
         }
         break;

      case 2:
         appDir = MainActivity.appDir;
         email = this.emailInput.getText().toString();
         view1 = (View)dialog;
         if (email != null && email.contains("@")) {
            MainActivity activity = (MainActivity)target;
            EditText editText = new EditText(activity);
            editText.setText(PrefsHelper.getString(2131755295));
            AlertDialog activationDialog = (new AlertDialog.Builder(activity)).setTitle("Activation").setMessage("Please enter your PixKey").setView(editText).setPositiveButton("OK", (new ActivationButtonListener(0))).setNegativeButton("Cancel", (new ActivationButtonListener(1))).create();

            activationDialog.show();
            // The positive button is fetched only after show(), because AlertDialog creates its
            // buttons then. Replacing its click listener lets ActivationConfirmListener decide
            // whether the dialog closes, instead of it closing on every OK.
            activationDialog.getButton(-1).setOnClickListener((new ActivationConfirmListener(activity, editText, activationDialog, view1)));
         } else {
            ToastUtil.show(view1, "Please enter a valid email address", false);
         }
         break;
      default:
         PrefsHelper.putString(2131755293, this.emailInput.getText().toString());
         // The shown PixId is read back from preferences, so the label reflects what was actually
         // stored.
         String pixIdText = "PixId: " + PrefsHelper.getString(2131755293);
         ((TextView)target).setText(pixIdText);
         ((AlertDialog)dialog).dismiss();
      }
   }
}

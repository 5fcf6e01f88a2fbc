package app.settings;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.support.GalleryUtils;
import app.ui.ToastUtil;
import prefs.PrefsHelper;
import privero.app.MainActivity;

/**
 * OK of the activation dialog: stores the PixKey and runs the licence check away from the UI
 * thread. The check stores its answer; that stored answer is what the user is shown.
 */
public final class ActivationConfirmListener implements View.OnClickListener {

    public final MainActivity activity;
    public final EditText keyInput;
    public final AlertDialog dialog;
    public final View licenseView;

    public ActivationConfirmListener(MainActivity activity, EditText keyInput, AlertDialog dialog, View licenseView) {
        this.activity = activity;
        this.keyInput = keyInput;
        this.dialog = dialog;
        this.licenseView = licenseView;
    }

    @Override
    public final void onClick(View view) {
        PrefsHelper.putString(2131755295, keyInput.getText().toString().trim());
        dialog.dismiss();
        int photos = activity.imageList.size();
        new Thread(() -> {
            GalleryUtils.checkAccount(photos, 0, "Activation", null);
            activity.runOnUiThread(() ->
                    ToastUtil.toast(activity, "License: " + PrefsHelper.getString(2131755127)));
        }).start();
    }
}

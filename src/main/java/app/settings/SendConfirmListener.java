package app.settings;

import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;

import prefs.PrefsHelper;
import privero.app.MainActivity;

/** Send of the SMS dialog: the gallery link goes to the number picked in the dialog. */
public final class SendConfirmListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final AlbumSource source;
    public final CountryCodePicker picker;
    public final String link;
    public final int kind;

    public SendConfirmListener(MainActivity activity, AlbumSource source, CountryCodePicker picker, String link, int kind) {
        this.activity = activity;
        this.source = source;
        this.picker = picker;
        this.link = link;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String number = picker.getFullNumberWithPlus();
        source.phoneNumber = number;
        // The last number is offered again in the next SMS dialog.
        PrefsHelper.putString(2131755275, number);
        SmsManager.getDefault().sendTextMessage(number, null, link, null, null);
        Toast.makeText(activity, "SMS sent to " + number, Toast.LENGTH_LONG).show();
    }
}

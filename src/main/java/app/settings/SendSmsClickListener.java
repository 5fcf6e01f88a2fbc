/*
 * When the button is pressed, it saves the QR image, then opens a "Send SMS" dialog with a country
 * code picker tied to a phone number field. The number is prefilled from preferences or from the
 * shared AlbumSource. Send hands the picker, the link and the AlbumSource to SendConfirmListener.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.hbb20.CountryCodePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

import prefs.PrefsHelper;
import privero.app.MainActivity;

public final class SendSmsClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public final View view;

    public final Date date;

    public final SimpleDateFormat format;

    public final String link;

    /**
     * Shared holder of the phone number; this listener may overwrite it before the dialog shows.
     */
    public final AlbumSource owner;

    public SendSmsClickListener(MainActivity mainActivity, View view, Date date, SimpleDateFormat simpleDateFormat, String link, String name, AlbumSource albumSource) {
        this.activity = mainActivity;
        this.view = view;
        this.date = date;
        this.format = simpleDateFormat;
        this.link = link;
        this.owner = albumSource;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Date date = this.date;
        SimpleDateFormat simpleDateFormat = this.format;
        View view = this.view;
        MainActivity mainActivity = this.activity;
        // The image is saved before the SMS dialog is built, so it is stored even if the user
        // cancels.
        mainActivity.saveQrCodeImage(view, date, simpleDateFormat);
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle("Send SMS");
        View inflate = mainActivity.getLayoutInflater().inflate(2131492926, (ViewGroup) null);
        builder.setView(inflate);
        CountryCodePicker countryCodePicker = (CountryCodePicker) inflate.findViewById(2131296465);
        // Once registered, the picker validates and formats the typed number using its selected
        // country.
        countryCodePicker.registerCarrierNumberEditText((EditText) inflate.findViewById(2131296519));
        // Starts on the country already chosen in the main activity's picker.
        countryCodePicker.setCountryPreference(mainActivity.countryCodePicker.getSelectedCountryNameCode());
        // When this boolean preference is false, the stored number replaces the holder's value.
        // When it is true, the holder's value is kept.
        if (!PrefsHelper.getBoolean(2131755240)) {
            this.owner.phoneNumber = PrefsHelper.getString(2131755275);
            // An empty first preference falls back to the second, so the field is only blank when
            // both are empty.
            if (PrefsHelper.getString(2131755275).equalsIgnoreCase("")) {
                this.owner.phoneNumber = PrefsHelper.getString(2131755274);
            }
        }
        // setFullNumber parses the number, including its country prefix, into the picker and the
        // number field.
        countryCodePicker.setFullNumber(this.owner.phoneNumber);
        builder.setPositiveButton("Send", new SendConfirmListener(mainActivity, this.owner, countryCodePicker, this.link, 2));
        builder.setNegativeButton("Cancel", new DialogButtonListener(7));
        builder.show();
    }
}

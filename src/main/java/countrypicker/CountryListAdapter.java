package countrypicker;

import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;

/**
 * The country list of the picker's dialog: countries holds the countries shown, codePicker is the
 * picker they are chosen for, dialog the dialog and context its context. A row's click is an
 * ItemClickListener(this, row).
 */
public final class CountryListAdapter {

    public final ArrayList<Country> countries;

    public final CountryCodePicker codePicker;

    public final Dialog dialog;

    public final Context context;

    /** The dialog's context is also the one whose keyboard Keyboard hides when the dialog goes. */
    public CountryListAdapter(Context context, ArrayList<Country> countries, CountryCodePicker codePicker, Dialog dialog) {
        this.context = context;
        this.countries = countries;
        this.codePicker = codePicker;
        this.dialog = dialog;
        Keyboard.dialogContext = context;
    }
}

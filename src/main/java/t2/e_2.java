package t2;

import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;

/**
 * The country list of the picker's dialog: a holds the countries shown, d is the picker they are
 * chosen for, g the dialog and h its context. A row's click is an ItemClickListener(this, row).
 */
public final class e_2 {

    public final ArrayList<a_2> a;

    public final CountryCodePicker d;

    public final Dialog g;

    public final Context h;

    /** The dialog's context is also the one whose keyboard f hides when the dialog goes. */
    public e_2(Context h, ArrayList<a_2> a, CountryCodePicker d, Dialog g) {
        this.h = h;
        this.a = a;
        this.d = d;
        this.g = g;
        f.e = h;
    }
}

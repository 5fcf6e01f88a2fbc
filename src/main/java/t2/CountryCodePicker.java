package t2;

import android.content.Context;

/**
 * The country picker as its country list sees it: u is the picker that owns the list (this one),
 * M says whether a tapped country is remembered, under key U of the preferences file b of
 * context e.
 */
public class CountryCodePicker extends com.hbb20.CountryCodePicker {

    public final CountryCodePicker u = this;

    public boolean M;

    public final String b = "CCP_PREF_FILE";

    public final Context e;

    public final String U = "ccp_last_selection";

    public CountryCodePicker(Context context) {
        super(context);
        this.e = context;
    }

    /** Shows country as the selected one. */
    public void setSelectedCountry(a_2 country) {
        setCountryForNameCode(country.a);
    }

    @Override
    public DialogEventsListener getDialogEventsListener() {
        return super.getDialogEventsListener();
    }
}

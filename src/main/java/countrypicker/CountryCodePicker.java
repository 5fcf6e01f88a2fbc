package countrypicker;

import android.content.Context;

/**
 * The country picker as its country list sees it: codePicker is the picker that owns the list (this
 * one), rememberLastSelection says whether a tapped country is remembered, under key
 * selectionMemoryTag of the preferences file prefsFile of context.
 */
public class CountryCodePicker extends com.hbb20.CountryCodePicker {

    public final CountryCodePicker codePicker = this;

    public boolean rememberLastSelection;

    public final String prefsFile = "CCP_PREF_FILE";

    public final Context context;

    public final String selectionMemoryTag = "ccp_last_selection";

    public CountryCodePicker(Context context) {
        super(context);
        this.context = context;
    }

    /** Shows country as the selected one. */
    public void setSelectedCountry(Country country) {
        setCountryForNameCode(country.nameCode);
    }

    @Override
    public DialogEventsListener getDialogEventsListener() {
        return super.getDialogEventsListener();
    }
}

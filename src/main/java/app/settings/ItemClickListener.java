/*
 * Handles taps on either a viewer page's select control or a row of the country picker list. The
 * kind set by the constructor decides which owner type the stored object is cast to.
 */
package app.settings;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import countrypicker.Country;
import countrypicker.CountryCodePicker;
import countrypicker.CountryListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Click listener for two cases. Kind 0 comes from the ImagePagerAdapter constructor; kind 1 comes
 * from the CountryListAdapter constructor.
 */
public final class ItemClickListener implements View.OnClickListener {

    /**
     * Chooses the branch in onClick and must match the owner's real type.
     */
    public final int kind;

    /**
     * Holds an ImagePagerAdapter for kind 0 or a CountryListAdapter for kind 1.
     */
    public final Object owner;

    /**
     * Page index for kind 0, or the list row for kind 1.
     */
    public final int position;

    public ItemClickListener(CountryListAdapter countryAdapter, int i) {
        this.kind = 1;
        this.owner = countryAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ImageViewerFragment imageViewerFragment = ((ImagePagerAdapter) this.owner).viewer;
                HashMap selected = imageViewerFragment.pagerAdapter.selected;
                int position = this.position;
                // A missing entry counts as unselected, so the first tap always selects; a second
                // tap stores false.
                if (!selected.containsKey(position) || !imageViewerFragment.pagerAdapter.selected.get(position)) {
                    imageViewerFragment.pagerAdapter.selected.put(position, Boolean.TRUE);
                } else {
                    imageViewerFragment.pagerAdapter.selected.put(position, Boolean.FALSE);
                }
                // Lets the gallery adapter redraw so the new selection shows.
                imageViewerFragment.pagerAdapter.refresh("fullscreen");
                if (!imageViewerFragment.pagerAdapter.selected.containsKey(position)) {
                    imageViewerFragment.pagerAdapter.selected.put(position, imageViewerFragment.defaultFullscreen);
                    return;
                }
                return;
            default:
                CountryListAdapter adapter = (CountryListAdapter) this.owner;
                int i = this.position;
                ArrayList<Country> countries = adapter.countries;
                // The bounds check stops a stale row index from reading past a list that has
                // shrunk.
                if (countries != null && countries.size() > i) {
                    CountryCodePicker countryCodePicker = adapter.codePicker;
                    Country country = countries.get(i);
                    CountryCodePicker ownerPicker = countryCodePicker.codePicker;
                    // The code is saved only when the owning picker is set to remember the last
                    // choice.
                    if (ownerPicker.rememberLastSelection) {
                        String nameCode = country.nameCode;
                        String prefsName = ownerPicker.prefsFile;
                        android.content.SharedPreferences.Editor editor = ownerPicker.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
                        editor.putString(ownerPicker.selectionMemoryTag, nameCode);
                        // apply() writes in the background, so the stored choice may land after
                        // the picker has already changed.
                        editor.apply();
                    }
                    // The adapter's picker applies the chosen country, while the remembered code
                    // is read from the picker it points to.
                    countryCodePicker.setSelectedCountry(country);
                }
                // The keyboard is hidden and the dialog is dismissed only when a view was passed and
                // the position still holds a non-null entry.
                if (view != null) {
                    if (countries != null && countries.size() > i && countries.get(i) != null) {
                        ((InputMethodManager) adapter.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                        adapter.dialog.dismiss();
                        return;
                    }
                }
                return;
        }
    }

    /**
     * The ImageView argument is not kept; only the adapter and the position matter for kind 0.
     */
    public ItemClickListener(ImagePagerAdapter imagePagerAdapter, ImageView imageView, int i) {
        this.kind = 0;
        this.owner = imagePagerAdapter;
        this.position = i;
    }
}

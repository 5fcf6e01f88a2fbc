package app.settings;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import t2.CountryCodePicker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Click listener for two cases. Kind 0 comes from the ImagePagerAdapter constructor; kind 1 comes
 * from the t2.e_2 constructor.
 */
public final class ItemClickListener implements View.OnClickListener {

    public final int kind;

    public final Object owner;

    public final int position;

    public ItemClickListener(t2.e_2 countryAdapter, int i) {
        this.kind = 1;
        this.owner = countryAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ImageViewerFragment imageViewerFragment = ((ImagePagerAdapter) this.owner).viewer;
                HashMap hashMap = imageViewerFragment.pagerAdapter.selected;
                int intValue = this.position;
                // A position with no entry counts as unselected, so the first click stores true
                // and later clicks flip it.
                if (!hashMap.containsKey(Integer.valueOf(intValue)) || !((Boolean) imageViewerFragment.pagerAdapter.selected.get(Integer.valueOf(intValue))).booleanValue()) {
                    imageViewerFragment.pagerAdapter.selected.put(Integer.valueOf(intValue), Boolean.TRUE);
                } else {
                    imageViewerFragment.pagerAdapter.selected.put(Integer.valueOf(intValue), Boolean.FALSE);
                }
                imageViewerFragment.pagerAdapter.refresh("fullscreen");
                if (!imageViewerFragment.pagerAdapter.selected.containsKey(Integer.valueOf(intValue))) {
                    imageViewerFragment.pagerAdapter.selected.put(Integer.valueOf(intValue), imageViewerFragment.defaultFullscreen);
                    return;
                }
                return;
            default:
                t2.e_2 adapter = (t2.e_2) this.owner;
                int i = this.position;
                ArrayList arrayList = adapter.a;
                // The position may be past the end of the current list, or the list may be null.
                // In either case no country is selected.
                if (arrayList != null && arrayList.size() > i) {
                    CountryCodePicker countryCodePicker = adapter.d;
                    t2.a_2 country = (t2.a_2) adapter.a.get(i);
                    CountryCodePicker ownerPicker = countryCodePicker.u;
                    // When this flag is set, the name code is written with apply(). That call does
                    // not block, and the write is queued before the selection changes.
                    if (ownerPicker.M) {
                        String nameCode = country.a;
                        String prefsName = ownerPicker.b;
                        android.content.SharedPreferences.Editor editor = ownerPicker.e.getSharedPreferences(prefsName, 0).edit();
                        editor.putString(ownerPicker.U, nameCode);
                        editor.apply();
                    }
                    countryCodePicker.setSelectedCountry(country);
                }
                // The keyboard is hidden and g is dismissed only when a view was passed and the
                // position still holds a non-null entry.
                if (view != null) {
                    ArrayList arrayList2 = adapter.a;
                    if (arrayList2 != null && arrayList2.size() > i && adapter.a.get(i) != null) {
                        ((InputMethodManager) adapter.h.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
                        adapter.g.dismiss();
                        return;
                    }
                }
                return;
        }
    }

    /**
     * The ImageView argument is not stored; kind is fixed to 0.
     */
    public ItemClickListener(ImagePagerAdapter imagePagerAdapter, ImageView imageView, int i) {
        this.kind = 0;
        this.owner = imagePagerAdapter;
        this.position = i;
    }
}

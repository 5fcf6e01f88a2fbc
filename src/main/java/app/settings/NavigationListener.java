/*
 * Registers itself as the bottom navigation's item listener, and as the view's tag, on
 * construction, then forwards each selection to a new DelegateHolder.
 */
package app.settings;

import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.ui.DelegateHolder;
import navigation.ItemSelectedListener;
import privero.app.MainActivity;

/** The viewer's bottom navigation: each selection runs through DelegateHolder.onMenuItemSelected. */
public final class NavigationListener implements ItemSelectedListener {

    public final MainActivity activity;
    public final BottomNavigationView view;

    public NavigationListener(MainActivity activity, BottomNavigationView view) {
        this.activity = activity;
        this.view = view;
        view.setTag(this);
        view.setOnItemSelectedListener(this);
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // A fresh DelegateHolder of kind 0 per selection, given a null menu; its result is
        // returned unchanged.
        return new DelegateHolder(0, view).onMenuItemSelected(null, item);
    }
}

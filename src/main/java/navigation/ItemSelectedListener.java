package navigation;

import com.google.android.material.navigation.NavigationBarView;

/** The viewer's bottom-navigation listener; the view keeps it as its tag. */
public interface ItemSelectedListener extends NavigationBarView.OnItemSelectedListener {
}

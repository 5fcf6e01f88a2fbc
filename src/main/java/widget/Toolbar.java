package widget;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Toolbar whose menu providers see an item of its menu view before its item listener does.
 */
public class Toolbar extends androidx.appcompat.widget.Toolbar {

    public final MenuHost menuHostHelper = new MenuHost();

    public ToolbarItemListener onMenuItemClickListener;

    public Toolbar(Context context) {
        super(context);
    }

    /** The menu providers of a toolbar. */
    public static final class MenuHost {

        public final CopyOnWriteArrayList<Object> menuProviders = new CopyOnWriteArrayList<>();
    }
}

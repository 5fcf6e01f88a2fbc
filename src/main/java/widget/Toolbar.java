package widget;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Toolbar whose menu providers (K.b) see an item of its menu view before its item listener (M)
 * does.
 */
public class Toolbar extends androidx.appcompat.widget.Toolbar {

    public final MenuHost K = new MenuHost();

    public ToolbarItemListener M;

    public Toolbar(Context context) {
        super(context);
    }

    /** The menu providers of a toolbar. */
    public static final class MenuHost {

        public final CopyOnWriteArrayList<Object> b = new CopyOnWriteArrayList<>();
    }
}

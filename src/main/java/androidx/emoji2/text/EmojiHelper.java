package androidx.emoji2.text;

import android.content.Context;

/** The emoji helper a DelegateHolder(Context) holds: the context it works in, and its kind. */
public final class m {

    public final Context context;

    public final int kind;

    public m(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }
}

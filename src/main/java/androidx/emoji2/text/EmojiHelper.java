package androidx.emoji2.text;

import android.content.Context;

/** The emoji helper a DelegateHolder(Context) holds: the context it works in, and its kind. */
public final class EmojiHelper {

    public final Context context;

    public final int kind;

    public EmojiHelper(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }
}

package androidx.emoji2.text;

/**
 * A dismiss action with nothing to do beyond the dialog's own dismissal; kind tells the actions
 * apart, as DialogButtonListener's kind does for the buttons.
 */
public final class DismissAction implements Runnable {

    public final int kind;

    public DismissAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}

package dispatch;

import android.os.Handler;

/** Owns a handler and a pending flag; the flag is read and written under lock. */
public final class MessageDispatcher {

    public final Object lock = new Object();

    public boolean pending;

    public final Handler handler;

    public MessageDispatcher(Handler handler) {
        this.handler = handler;
    }
}

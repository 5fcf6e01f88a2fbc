/*
 * Watches one path for the events in its mask and passes each event to the listener, with the
 * event's relative name joined onto the watched path.
 */
package app.support;

import android.os.FileObserver;

import app.settings.FileEventListener;

public final class PathObserver extends FileObserver{
	public final FileEventListener listener;
	public final String basePath;
	
	public PathObserver(FileEventListener listener1, String fn, int eventMask){
		super(fn,eventMask);
		this.listener = listener1;
		this.basePath = fn;
	}
	@Override
	public final void onEvent(int event, String fn) {
		listener.onEvent(event, basePath + "/" + fn);      
	}
}

package pool;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Lends arrays and takes them back: get hands out a returned array of the type that is at least
 * size long, else a new one, and put takes an array back for the next get.
 */
public final class BufferPool {

    private final ArrayList<Object> free = new ArrayList<>();

    public synchronized <T> T get(int size, Class<T> type) {
        for (int i = 0; i < free.size(); i++) {
            Object array = free.get(i);
            if (type.isInstance(array) && Array.getLength(array) >= size) {
                free.remove(i);
                return type.cast(array);
            }
        }
        return type.cast(Array.newInstance(type.getComponentType(), size));
    }

    public synchronized void put(Object array) {
        free.add(array);
    }
}

// Stand-in for Fabric API's Event: callbacks registered in order, fired by the host.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Event<T> {
    private final List<T> callbacks = new CopyOnWriteArrayList<>();

    public void register(T callback) {
        this.callbacks.add(callback);
    }

    /** For the stand-in host: the callbacks to fire, in the order they were registered. */
    public List<T> callbacks() {
        return this.callbacks;
    }
}

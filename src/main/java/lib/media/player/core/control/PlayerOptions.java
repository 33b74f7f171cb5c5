package lib.media.player.core.control;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.media.player.receiver.group.ReceiverGroup;

/**
 * The values a ReceiverGroup shares between the host, the player and the covers. A listener
 * hears each put of one of its keys.
 */
public class PlayerOptions {
    private final Map<String, Object> values = new HashMap<>();
    private final List<ReceiverGroup.OnValueChangeListener> listeners = new CopyOnWriteArrayList<>();

    public void putObject(String key, Object value) {
        values.put(key, value);
        for (ReceiverGroup.OnValueChangeListener listener : listeners) {
            if (Arrays.asList(listener.keys()).contains(key)) {
                listener.onValueChanged(key, value);
            }
        }
    }

    public void putBoolean(String key, boolean value) {
        putObject(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    /** False for a key never put. */
    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    public void registerListener(ReceiverGroup.OnValueChangeListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(ReceiverGroup.OnValueChangeListener listener) {
        listeners.remove(listener);
    }
}

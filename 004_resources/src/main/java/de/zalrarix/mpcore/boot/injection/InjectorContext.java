package de.zalrarix.mpcore.boot.injection;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Holds one instance per type, made on the first request for it.
 */
public class InjectorContext {

    private final Map<Class<?>, Object> instances = new HashMap<>();

    public InjectorContext() {
    }

    /**
     * Returns the instance this context holds for the type, made by the factory on the first
     * request; later factories are not called.
     */
    public synchronized <T> T get(Class<T> type, Supplier<T> factory) {
        return type.cast(instances.computeIfAbsent(type, t -> factory.get()));
    }
}

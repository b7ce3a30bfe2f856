/*
 * A null value marks none here, so some(null) is undefined.
 */
package com.atlassian.upm.api.util;

/**
 * Stand-in for the host's (UPM) optional value.
 */
public final class Option<T> {

    private final T value;

    private Option(T value) {
        this.value = value;
    }

    public static <T> Option<T> some(T value) {
        return new Option<>(value);
    }

    public static <T> Option<T> none() {
        return new Option<>(null);
    }

    public boolean isDefined() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new IllegalStateException("none has no value");
        }
        return value;
    }
}

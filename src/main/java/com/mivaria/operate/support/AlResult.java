/*
 * Immutable result handed to AlListener. Data is attached by copying the code, flag and message of
 * a base result.
 */
package com.mivaria.operate.support;

/**
 * The outcome of an SDK call: a code (0 for success), a flag, a message and optional data.
 */
public class AlResult<T> {

    public static final AlResult<Void> OK = new AlResult<>(0, true, "ok");

    private final int code;
    private final boolean success;
    private final String message;
    private final T data;

    public AlResult(int code, boolean success, String message) {
        this(code, success, message, null);
    }

    /**
     * Copies a result's status onto new data. For example, new AlResult<>(OK, user) is a success
     * with code 0 that carries user.
     */
    public AlResult(AlResult<?> base, T data) {
        this(base.code, base.success, base.message, data);
    }

    /**
     * Private, so data can only be set by borrowing another result's status.
     */
    private AlResult(int code, boolean success, String message, T data) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public int code() {
        return code;
    }

    public boolean success() {
        return success;
    }

    public String message() {
        return message;
    }

    public T data() {
        return data;
    }

    @Override
    public String toString() {
        return "AlResult{code=" + code + ", success=" + success + ", message=" + message + ", data=" + data + "}";
    }
}

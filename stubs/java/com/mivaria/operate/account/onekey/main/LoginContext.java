package com.mivaria.operate.account.onekey.main;

/**
 * Stand-in for the one-key login subsystem (its job is outside this code): only the User-Agent part
 * that initialization reads.
 */
public class LoginContext {

    static final LoginContext instance = new LoginContext();

    public static LoginContext f() {
        return instance;
    }

    /** The login subsystem's User-Agent part; it adds none here. */
    public String a() {
        return "";
    }
}

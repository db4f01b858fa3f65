package com.mivaria.operate.main.startup;

/**
 * Stand-in for the startup subsystem (its job is outside this code): initialization starts it, and it
 * does nothing here.
 */
public class Startup {

    public static void b(boolean force) {
    }
}

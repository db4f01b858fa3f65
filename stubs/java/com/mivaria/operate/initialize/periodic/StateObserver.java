package com.mivaria.operate.initialize.periodic;

/**
 * Stand-in for the periodic state observer (its job is outside this code): initialization starts it
 * once the config is in, and it does nothing here.
 */
public class StateObserver {

    public static void b() {
    }
}

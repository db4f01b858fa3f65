package com.mivaria.operate.main;

/**
 * Stand-in for the quit-game subsystem (its job is outside this code): initialization prepares it,
 * and it does nothing here.
 */
public class QuitGame {

    public static void d() {
    }
}

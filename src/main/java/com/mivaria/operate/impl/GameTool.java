package com.mivaria.operate.impl;

import com.mivaria.operate.impl.clicker.Clicker;

/**
 * The game tools the SDK puts over the game; the auto-clicker is one.
 */
public class GameTool {

    static final GameTool instance = new GameTool();

    final Clicker clicker = new Clicker();

    public static GameTool getInstance() {
        return instance;
    }

    public Clicker getClicker() {
        return clicker;
    }
}

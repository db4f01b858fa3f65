/*
 * Holds the game's settings for the SDK. The context and game id are fixed at construction, and
 * four flags are set through chained setters that each return this object. Every flag starts false
 * except checkEnable, which starts true.
 */
package com.mivaria.operate.api;

import android.content.Context;

/**
 * What the game passes to TheeOperate.initialize.
 */
public class TheeOptions {

    private final Context appContext;
    private final String gameId;
    private boolean portrait;
    /**
     * Defaults to true, unlike the other flags; pass false to turn it off.
     */
    private boolean checkEnable = true;
    private boolean debugEnabled;
    private boolean compatNotch;

    public TheeOptions(Context appContext, String gameId) {
        this.appContext = appContext;
        this.gameId = gameId;
    }

    /**
     * Each setter returns this so calls chain, e.g. new TheeOptions(ctx,
     * id).portrait(true).debugEnabled(true).
     */
    public TheeOptions portrait(boolean portrait) {
        this.portrait = portrait;
        return this;
    }

    public TheeOptions checkEnable(boolean checkEnable) {
        this.checkEnable = checkEnable;
        return this;
    }

    public TheeOptions debugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
        return this;
    }

    public TheeOptions compatNotch(boolean compatNotch) {
        this.compatNotch = compatNotch;
        return this;
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getGameId() {
        return gameId;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public boolean isCheckEnable() {
        return checkEnable;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean compatNotch() {
        return compatNotch;
    }

    @Override
    public String toString() {
        // Leaves out the context, so printing the options shows only the game id and the flags.
        return "TheeOptions{gameId=" + gameId + ", portrait=" + portrait + ", checkEnable=" + checkEnable
                + ", debugEnabled=" + debugEnabled + ", compatNotch=" + compatNotch + "}";
    }
}

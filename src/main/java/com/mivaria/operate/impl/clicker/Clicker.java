package com.mivaria.operate.impl.clicker;

/**
 * The auto-clicker: its current record and whether the user touched the game while recording.
 */
public class Clicker {

    final Record record = new Record();
    boolean userTouched;

    public Record getRecord() {
        return record;
    }

    public boolean isUserTouched() {
        return userTouched;
    }

    public void setUserTouched(boolean userTouched) {
        this.userTouched = userTouched;
    }
}

package com.mivaria.operate.impl.clicker.record;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.clicker.Record;
import com.mivaria.operate.impl.clicker.SimulateEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

/**
 * Starts the auto-clicker's recording: puts a RecordReceiverLayout over the game activity's window
 * and hands every touch of that window to it before the game gets it.
 */
public class FloatingControlRecord {

    static boolean recording;
    static boolean continuousMode;
    static boolean recordStopped;
    static boolean windowFocused;

    final Activity activity;
    final RecordReceiverLayout layout;
    Window.Callback gameCallback;

    public FloatingControlRecord(Activity activity) {
        this.activity = activity;
        layout = new RecordReceiverLayout(activity, this);
    }

    public static boolean isRecording() {
        return recording;
    }

    public static boolean isContinuousMode() {
        return continuousMode;
    }

    /** True while the overlay's window has no focus (another window takes the input). */
    public static boolean isInputBlocked() {
        return !windowFocused;
    }

    public static boolean isRecordStopped() {
        return recordStopped;
    }

    public void setWindowFocused(boolean focused) {
        windowFocused = focused;
    }

    /**
     * Starts a new record with this config and shows the overlay over the game window.
     */
    public void start(Record.Config config, boolean continuous) {
        GameTool.getInstance().getClicker().getRecord().begin(config);
        GameTool.getInstance().getClicker().setUserTouched(false);
        continuousMode = continuous;
        recordStopped = false;
        windowFocused = activity.hasWindowFocus();
        layout.reset();
        recording = true;
        if (gameCallback != null) {
            // already over the window
            return;
        }
        Window window = activity.getWindow();
        ((ViewGroup) window.getDecorView()).addView(layout,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gameCallback = window.getCallback();
        window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, (proxy, method, args) -> {
                    if ("dispatchTouchEvent".equals(method.getName())) {
                        layout.handleTouch((MotionEvent) args[0]);
                    }
                    try {
                        return method.invoke(gameCallback, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
    }

    /**
     * Ends the record: real touches are no longer taken. Outside continuous mode a replay is still
     * recorded; its touch-downs and releases draw no circle and its touch-downs start no path.
     */
    public void stop() {
        recordStopped = true;
    }

    /**
     * Replays the current record into the game window, so the game gets the touches as real ones
     * and this overlay, through the window callback, draws them.
     */
    public void replay() {
        SimulateEvent.replay(new ArrayList<>(GameTool.getInstance().getClicker().getRecord().getTouchEvents()),
                event -> activity.getWindow().getDecorView().dispatchTouchEvent(event));
    }

    /**
     * Takes the overlay off the game window and gives the window its own touch handling back.
     */
    public void dismiss() {
        recording = false;
        if (gameCallback == null) {
            return;
        }
        activity.getWindow().setCallback(gameCallback);
        gameCallback = null;
        ((ViewGroup) layout.getParent()).removeView(layout);
    }
}

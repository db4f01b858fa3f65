/*
 * Tests the touch recorder overlay. Touches sent through the game's decor view are stored in the
 * Clicker record and drawn on a RecordReceiverLayout, which the control puts on top of the decor
 * view as circles carrying a stroke index. The cases cover modes 0 to 2, continuous mode, the
 * 500-stroke limit, lost focus, stop and dismiss. They also replay recorded events into the game.
 * The Clicker comes from the GameTool singleton rather than being built per test.
 */
package com.mivaria.operate.impl.clicker.record;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.clicker.Clicker;
import com.mivaria.operate.impl.clicker.Record;
import com.mivaria.operate.impl.clicker.SimulateEvent;
import com.mivaria.operate.impl.clicker.TouchEvent;
import com.mivaria.operate.support.AlContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingControlRecordTest {

    final Clicker clicker = GameTool.getInstance().getClicker();
    /**
     * The tests treat this as the record's own list: it grows as touches are recorded, and adding
     * to it changes what replay sends.
     */
    final List<TouchEvent> events = clicker.getRecord().getTouchEvents();
    ActivityController<Game> game;
    FloatingControlRecord control;
    RecordReceiverLayout layout;

    /**
     * Counts every event that reaches the activity, so replay can be shown to deliver real input
     * to the game.
     */
    public static class Game extends Activity {
        int received;

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            received++;
            return super.dispatchTouchEvent(event);
        }
    }

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Game.class).setup();
        // Focus is given up front; without it isInputBlocked reports true.
        game.windowFocusChanged(true);
        new AlContext.Options(game.get());
        control = new FloatingControlRecord(game.get());
        layout = control.layout;
    }

    void start(int mode, boolean continuous) {
        control.start(new Record.Config(mode), continuous);
    }

    void touch(int action, float x) {
        // Uses x for both coordinates, with zero down and event times, and dispatches through the
        // decor view the way real input arrives.
        game.get().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, x, 0));
    }

    /**
     * One stroke is three events: down at x, move at x+10, up at x+20; stroke(10) therefore spans
     * 10 to 30.
     */
    void stroke(float x) {
        touch(ACTION_DOWN, x);
        touch(ACTION_MOVE, x + 10);
        touch(ACTION_UP, x + 20);
    }

    /**
     * Every child is cast to RecordCircleView, so the layout must hold only circles.
     */
    List<Integer> circles() {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            indexes.add(((RecordCircleView) layout.getChildAt(i)).index);
        }
        return indexes;
    }

    /**
     * replay raises SimulateEvent.simulating at once; the queued events run when the main looper
     * idles, and the flag is cleared afterwards.
     */
    void replay() {
        control.replay();
        assertTrue(SimulateEvent.simulating);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SimulateEvent.simulating);
    }

    @Test
    public void recordsGameWindowTouches() {
        start(0, false);
        ViewGroup decor = (ViewGroup) game.get().getWindow().getDecorView();
        // The layout is the decor view's last child, so it draws above the game's views.
        assertSame(layout, decor.getChildAt(decor.getChildCount() - 1));
        stroke(10);
        assertEquals(3, events.size());
        // One stroke gives 3 events and two circles, both numbered 1, plus a stroke paint with a
        // shader.
        assertEquals(asList(1, 1), circles());
        assertNotNull(layout.strokePaint.getShader());
        assertTrue(clicker.isUserTouched());
        // A new down clears the previous stroke's circles and shader and leaves a single circle
        // numbered 2.
        touch(ACTION_DOWN, 50);
        assertEquals(asList(2), circles());
        assertNull(layout.strokePaint.getShader());
        touch(ACTION_UP, 60);

        // After dismiss the layout is detached, and a further stroke adds nothing: the count stays
        // at the 3 + 2 events recorded before.
        control.dismiss();
        assertNull(layout.getParent());
        stroke(10);
        assertEquals(5, events.size());
    }

    @Test
    public void continuousModeOneKeepsEachStrokeAndTwoDrawsNothing() {
        // Continuous mode 1 keeps one entry per stroke, each holding a paint with a shader, and
        // puts no events in the record.
        start(1, true);
        stroke(10);
        stroke(50);
        assertEquals(2, layout.strokes.size());
        assertNotNull(layout.strokes.get(0).second.getShader());
        assertNotNull(layout.strokes.get(1).second.getShader());
        assertTrue(events.isEmpty());
        layout.reset();
        assertTrue(layout.strokes.isEmpty());
        assertEquals(1, layout.recordCount);

        // Mode 2 draws neither circles nor strokes and leaves recordCount at 1.
        start(2, true);
        stroke(10);
        assertEquals(0, layout.getChildCount());
        assertEquals(1, layout.recordCount);
        assertTrue(layout.strokes.isEmpty());
    }

    @Test
    public void stopsAfter500Strokes() {
        start(0, false);
        // Each down/up pair is one stroke of two events: 500 pairs make 1000 events with no toast,
        // and the 501st down is refused with the limit toast.
        for (int i = 0; i < 500; i++) {
            touch(ACTION_DOWN, i);
            touch(ACTION_UP, i);
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        touch(ACTION_DOWN, 1);
        assertEquals(1000, events.size());
        assertEquals("You can record at most 500 strokes", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ignoresBlockedInputAndStoppedRecord() {
        start(0, false);
        // A stroke made while focus is lost, and one made after stop, are both dropped, so nothing
        // is recorded or drawn.
        game.windowFocusChanged(false);
        assertTrue(FloatingControlRecord.isInputBlocked());
        stroke(10);
        game.windowFocusChanged(true);
        control.stop();
        stroke(10);
        assertTrue(events.isEmpty());
        assertEquals(0, layout.getChildCount());

        // One stroke (3 events) is recorded and stopped; replaying it appends the same 3 again,
        // giving 6, and redraws its two circles numbered 1.
        start(0, false);
        stroke(10);
        control.stop();
        replay();
        assertEquals(6, events.size());
        assertEquals(asList(1, 1), circles());
    }

    @Test
    public void replayReachesTheGameAndNumbersStrokes() {
        start(0, false);
        stroke(10);
        stroke(50);
        stroke(90);
        // The list is copied first because replay appends to the same list.
        List<TouchEvent> recorded = new ArrayList<>(events);
        layout.reset();
        game.get().received = 0;
        replay();
        // All 9 recorded events reach the activity, the record doubles to 18, and each stroke's
        // circles are redrawn with its own number.
        assertEquals(9, game.get().received);
        assertEquals(asList(1, 1, 2, 2, 3, 3), circles());
        assertEquals(18, events.size());

        // In continuous mode the replayed strokes leave circles numbered only 1, 1, and replay
        // does not count as the user touching.
        start(0, true);
        events.addAll(recorded);
        replay();
        assertEquals(asList(1, 1), circles());
        assertFalse(clicker.isUserTouched());
    }
}

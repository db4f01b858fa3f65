/*
 * Overlay that draws the strokes being recorded for the clicker and marks each stroke's start and
 * end with numbered circles. handleTouch takes both real touches and replayed ones, telling them
 * apart by a meta state equal to SimulateEvent.simulatedMetaState; outside continuous mode it also
 * appends each accepted event to the record's touch event list. What gets drawn depends on the
 * record config's mode together with FloatingControlRecord.isContinuousMode(). In continuous mode,
 * mode 1 keeps a separate path and paint per stroke in strokes and mode 2 draws nothing. Every
 * other case redraws one path with the shared strokePaint. reset() and onDraw branch on the same
 * test as handleTouch, so the three must stay in step.
 */
package com.mivaria.operate.impl.clicker.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.clicker.SimulateEvent;
import com.mivaria.operate.impl.clicker.TouchEvent;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.Res;

import java.util.ArrayList;

public class RecordReceiverLayout extends FrameLayout implements EventHandler {

    /**
     * Shared paint for the single-path case. handleTouch clears its shader on each touch-down, so
     * the stroke is drawn in the primary color while in progress, and sets a top-to-bottom
     * gradient on touch-up.
     */
    public final Paint strokePaint;
    public Path currentPath;

    /**
     * Each entry pairs a stroke's path with its own paint, so giving one finished stroke its
     * gradient leaves the others as they were; it is filled only in mode 1 continuous mode.
     */
    public final ArrayList<Pair<Path, Paint>> strokes = new ArrayList<>();

    /**
     * Start circle of the stroke in progress, kept so that touch-up can finish it together with
     * the end circle.
     */
    public RecordCircleView circleView;
    /**
     * One-based number shown on the next stroke's circles; it is incremented on each touch-up and
     * set back to 1 by reset() or by a replay restart.
     */
    public int recordCount = 1;
    public final FloatingControlRecord recordControl;

    public final int gradientStartColor;
    public final int gradientEndColor;

    public RecordReceiverLayout(Context context, FloatingControlRecord recordControl) {
        super(context);
        setWillNotDraw(false);

        strokePaint = new Paint();
        currentPath = new Path();

        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(DLLRes.dip2px(14.0F));
        strokePaint.setColor(DLLRes.getColor(Res.color("thee_ope_impl_color_primary")));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        gradientStartColor = DLLRes.getColor(Res.color("thee_ope_clicker_gradient_start_ffffff"));
        gradientEndColor = DLLRes.getColor(Res.color("thee_ope_clicker_gradient_end_ffffff"));

        this.recordControl = recordControl;
    }

    /**
     * Removes all circles and clears what onDraw would draw in the current case: every stored
     * stroke in per-stroke mode, otherwise just a fresh empty path.
     */
    public void reset() {
        removeAllViews();
        if (getMode() == 1 && FloatingControlRecord.isContinuousMode()) {
            for (Pair<Path, Paint> stroke : strokes) {
                stroke.first.reset();
            }
            strokes.clear();
        } else {
            currentPath = new Path();
        }
        invalidate();
        recordCount = 1;
    }

    public final boolean isSingleMode() {
        if (GameTool.getInstance().getClicker().getRecord().getConfig() == null) {
            return false;
        }
        return GameTool.getInstance().getClicker().getRecord().getConfig().mode == 1;
    }

    /**
     * Returns 0 when the record has no config, so a missing config never matches mode 1 or 2 and
     * falls through to single-path drawing.
     */
    public final int getMode() {
        if (GameTool.getInstance().getClicker().getRecord().getConfig() == null) {
            return 0;
        }
        return GameTool.getInstance().getClicker().getRecord().getConfig().mode;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (getMode() == 1 && FloatingControlRecord.isContinuousMode()) {
            for (Pair<Path, Paint> stroke : strokes) {
                canvas.drawPath(stroke.first, stroke.second);
            }
        } else {
            if (currentPath != null) {
                canvas.drawPath(currentPath, strokePaint);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (recordControl != null) {
            recordControl.setWindowFocused(hasWindowFocus);
        }
    }

    @Override
    public void handleTouch(MotionEvent event) {
        if (!FloatingControlRecord.isRecording()) {
            return;
        }
        // 模拟事件不受这些限制
        if (event.getMetaState() != SimulateEvent.simulatedMetaState) {
            if (FloatingControlRecord.isInputBlocked()) {
                return;
            }
            if (FloatingControlRecord.isRecordStopped()) {
                return;
            }
            // recordCount starts at 1 and grows on each touch-up, so once 500 strokes are complete
            // it reads 501 and further real touches are refused with a toast before they are
            // recorded.
            if (recordCount > 500) {
                ActivityExt.toast(Res.string("thee_ope_clicker_record_num_upper_limit"));
                return;
            }
        }

        final float x = event.getX(), y = event.getY();

        if (event.getMetaState() != SimulateEvent.simulatedMetaState) {
            GameTool.getInstance().getClicker().setUserTouched(true);
        }

        // In continuous mode the events are not added to the touch list; only the drawing below
        // reacts to them.
        if (!FloatingControlRecord.isContinuousMode()) {
            GameTool.getInstance().getClicker().getRecord().getTouchEvents().add(new TouchEvent(event));
        }

        final int mode = getMode();
        // Mode 2 in continuous mode still marks the user as touched above, but draws neither
        // circles nor paths.
        if (mode == 2 && FloatingControlRecord.isContinuousMode()) {
            return;
        }
        // 每一笔单独保存路径和画笔
        final boolean perStrokePaths = (mode == 1 && FloatingControlRecord.isContinuousMode());

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A replay in continuous mode that starts while the count is past 1 numbers its
            // strokes again from 1 and clears the old circles first.
            boolean restartNumbering = recordCount != 1 && FloatingControlRecord.isContinuousMode()
                    && SimulateEvent.simulating;
            // Real touches always clear earlier circles, so only the current stroke is marked;
            // replayed strokes in mode 1 continuous mode otherwise keep earlier circles, letting
            // numbered strokes pile up.
            if (event.getMetaState() != SimulateEvent.simulatedMetaState
                    || (mode != 1 && FloatingControlRecord.isContinuousMode()) || restartNumbering) {
                removeAllViews();
                invalidate();
            }
            if (restartNumbering) {
                recordCount = 1;
            }

            // With recording stopped outside continuous mode, only replayed events reach this
            // point; they were still added to the touch list but draw no circle or path.
            if (FloatingControlRecord.isRecordStopped() && !FloatingControlRecord.isContinuousMode()) {
                return;
            }
            circleView = new RecordCircleView(getContext());
            circleView.setIndex(recordCount);
            circleView.setPosition(x, y);
            addView(circleView);

            if (perStrokePaths) {
                Path path = new Path();
                path.moveTo(x, y);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStrokeWidth(DLLRes.dip2px(14.0F));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setShader(null);
                paint.setColor(DLLRes.getColor(Res.color("thee_ope_impl_color_primary")));
                strokes.add(new Pair<>(path, paint));
            } else {
                currentPath = new Path();
                strokePaint.setShader(null);
                strokePaint.setColor(DLLRes.getColor(Res.color("thee_ope_impl_color_primary")));
                currentPath.moveTo(x, y);
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (perStrokePaths) {
                // Extends the stroke added by the latest touch-down.
                strokes.get(strokes.size() - 1).first.lineTo(x, y);
            } else {
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A replayed stroke whose touch-down drew nothing gets no end circle either.
            if (FloatingControlRecord.isRecordStopped() && !FloatingControlRecord.isContinuousMode()) {
                return;
            }
            RecordCircleView circle = new RecordCircleView(getContext());
            circle.setIndex(recordCount);
            circle.setPosition(x, y);
            addView(circle);
            circleView.finish();
            circle.finish();

            // Vertical gradient from the top of the view in the start color to its full height in
            // the end color; CLAMP holds the end colors beyond that range.
            LinearGradient gradient = new LinearGradient(0, 0, 0,
                    getHeight(), gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);

            if (perStrokePaths) {
                int curIndex = strokes.size() - 1;
                if (curIndex >= 0) {
                    Paint curPaint = strokes.get(curIndex).second;
                    curPaint.setShader(gradient);
                }
            } else {
                strokePaint.setShader(gradient);
            }
            invalidate();

            // Both circles of a stroke carry the same number. For example, the third completed
            // stroke shows 3 at both ends and leaves recordCount at 4.
            recordCount++;
        }

        // Redraws after every accepted event, which is what makes the path grow visibly during
        // moves.
        invalidate();
    }
}

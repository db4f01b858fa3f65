/*
 * Draws one filled circle with a 12dp radius at its position, with the index centered inside; each
 * setter redraws. Before finish the circle is primary with white text. After finish the fill
 * becomes the gradient-start color and the text becomes primary.
 */
package com.mivaria.operate.impl.clicker.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.support.Res;

/**
 * A numbered circle at a touch point of the record; it fades once its stroke is finished.
 */
public class RecordCircleView extends View {

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int index;
    float x;
    float y;
    boolean finished;

    public RecordCircleView(Context context) {
        super(context);
    }

    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        invalidate();
    }

    public void finish() {
        finished = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius doubles as the text size, and y + radius / 3 lowers the baseline so the
        // digits sit near the middle, e.g. a 36px radius moves the baseline down 12px.
        float radius = DLLRes.dip2px(12.0F);
        int primary = DLLRes.getColor(Res.color("thee_ope_impl_color_primary"));
        paint.setColor(finished ? DLLRes.getColor(Res.color("thee_ope_clicker_gradient_start_ffffff")) : primary);
        canvas.drawCircle(x, y, radius, paint);
        paint.setColor(finished ? primary : 0xFFFFFFFF);
        paint.setTextSize(radius);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(index), x, y + radius / 3, paint);
    }
}

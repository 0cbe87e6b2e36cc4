package custom_ui_components.loader;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class PWELoaderFactory {
    /** Style 0 (the only one): a turning arc. */
    public static PWELoaderAnimation create(int style) {
        return new PWELoaderAnimation() {
            @Override
            public void draw(Canvas canvas) {
                float w = getBounds().width(), h = getBounds().height(), s = Math.min(w, h) / 10;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(s);
                canvas.drawArc(new RectF(getBounds().left + s, getBounds().top + s, getBounds().right - s, getBounds().bottom - s), angle, 270, false, paint);
                if (running) {
                    angle = (angle + 12) % 360;
                    invalidateSelf();
                }
            }
        };
    }
}

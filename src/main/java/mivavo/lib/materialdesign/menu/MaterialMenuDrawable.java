/*
 * Draws a square icon, 24 dp on each side, as either three horizontal lines or a left-pointing
 * arrow, chosen by iconState. All lines use one Paint, and their positions come from the current
 * bounds on each draw. The drawable is stateful, so the framework passes the view's state to
 * onStateChange; while pressed it draws a faint circle in the same colour behind the lines unless
 * neverDrawTouch is set. setIconState and pressed changes call invalidateSelf so the host redraws.
 */
package mivavo.lib.materialdesign.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The toolbar's menu icon: three lines ("burger") while the menu is closed, an arrow while it is
 * open. Unless touch drawing is turned off, a faint circle shows while the icon is pressed.
 */
public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW
    }

    /**
     * Line width in dp.
     */
    public enum Stroke {
        /**
         * The width is in dp and is multiplied by density in the constructor; for example, 2 dp at
         * density 2.0 gives a 4 px stroke.
         */
        THIN(2);

        private final int strokeWidth;

        Stroke(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }
    }

    private static final int SIZE_DP = 24;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint touchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;
    private boolean neverDrawTouch = false;
    private boolean pressed = false;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        // For example, 24 dp at density 3.0 gives 72 px, returned as both intrinsic width and
        // height; the cast drops any fraction.
        size = (int) (SIZE_DP * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // SQUARE caps extend each line by half the stroke width beyond its end points.
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(stroke.strokeWidth * density);
        touchPaint.setColor(color);
        // Set after setColor because setColor also sets alpha; 0x33 is 51 of 255. setAlpha on the
        // drawable later changes only paint, so the circle keeps this alpha.
        touchPaint.setAlpha(0x33);
    }

    public IconState getIconState() {
        return iconState;
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    /**
     * Does not invalidate, so the change shows on the next draw.
     */
    public void setNeverDrawTouch(boolean neverDrawTouch) {
        this.neverDrawTouch = neverDrawTouch;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The lines span the middle 60% of the width and 40% of the height; with 100×100 bounds at
        // the origin, left is 20, right 80, top 30, bottom 70 and the centre 50,50.
        float left = b.left + b.width() * 0.2f;
        float right = b.right - b.width() * 0.2f;
        float top = b.top + b.height() * 0.3f;
        float bottom = b.bottom - b.height() * 0.3f;
        float centerX = b.exactCenterX();
        float centerY = b.exactCenterY();

        if (pressed && !neverDrawTouch)
            canvas.drawCircle(centerX, centerY, b.width() / 2f, touchPaint);

        if (iconState == IconState.ARROW) {
            canvas.drawLine(left, centerY, right, centerY, paint);
            // Both arrowheads start at the left end of the shaft and reach centerX at top and
            // bottom, so the arrow points left.
            canvas.drawLine(left, centerY, centerX, top, paint);
            canvas.drawLine(left, centerY, centerX, bottom, paint);
        } else {
            canvas.drawLine(left, top, right, top, paint);
            canvas.drawLine(left, centerY, right, centerY, paint);
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean isPressed = false;
        for (int s : state) {
            if (s == android.R.attr.state_pressed)
                isPressed = true;
        }
        // Returning false when the pressed state is unchanged tells the framework that nothing
        // needs redrawing.
        if (isPressed == pressed)
            return false;
        pressed = isPressed;
        invalidateSelf();
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Most of the bounds stays transparent, so the drawable reports itself as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}

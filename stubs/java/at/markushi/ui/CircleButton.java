// Stand-in for the CircleButton library (at.markushi:circlebutton), which is not served: an ImageView
// drawn on a filled circle. It reads no custom XML attributes.
package at.markushi.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleButton extends ImageView {

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color = 0xFF2196F3;
	private int pressedColor = darker(color);

	public CircleButton(Context context) {
		super(context);
	}

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Sets the circle's colour; a darker shade of it shows while pressed. */
	public void setColor(int color) {
		this.color = color;
		pressedColor = darker(color);
		invalidate();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Pressing shows a darker fill here; the library's button draws an animated ring instead.
		circlePaint.setColor(isPressed() ? pressedColor : color);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, circlePaint);
		super.onDraw(canvas);
	}

	private static int darker(int color) {
		return Color.argb(Color.alpha(color), Color.red(color) * 4 / 5, Color.green(color) * 4 / 5,
				Color.blue(color) * 4 / 5);
	}
}

/*
 * Two instances work as a pair and share the hue by writing straight into each other's hsv array.
 * The hue strip maps touch x to a hue from 0 to 360 and pushes it to the brightness strip, which
 * maps touch x to a value from 0 to 1. setBrightnessGradientView must be called on the hue strip
 * first, since only that call marks the other strip as the brightness one. Drawing reads only hsv,
 * so every change ends with invalidate.
 */
package co.pridafen.iotnetswitcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * One strip of the colour picker. The top strip shows every hue and picks one by touch; once it is
 * handed the bottom strip through setBrightnessGradientView, that one shows the picked hue from
 * dark to full and, when the touch ends, tells its listener the opaque colour under the finger.
 */
public class GradientView extends View {
    /**
     * Seven evenly spaced stops, red at both ends, so the x fraction matches hue/360: at x = 1/3
     * the gradient is green, hue 120.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.RED};
    private final Paint paint = new Paint();
    private final Paint marker = new Paint();
    /**
     * Hue, saturation and value; starts as full red.
     */
    private final float[] hsv = {0f, 1f, 1f};
    private GradientView brightnessView;
    private boolean brightness;
    private OnColorChangedListener listener;

    public interface OnColorChangedListener {
        void onColorChanged(GradientView view, int color);
    }

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marker.setStyle(Paint.Style.STROKE);
        marker.setStrokeWidth(6f);
        marker.setColor(Color.WHITE);
    }

    public void setBrightnessGradientView(GradientView view) {
        brightnessView = view;
        // Switches the other strip's mode; this strip stays the hue strip.
        view.brightness = true;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Puts this strip, and the brightness strip under it, on the given colour.
     */
    public void setColor(int color) {
        // Example: pure blue gives hue 240, saturation 1 and value 1. The brightness strip
        // receives all three, value included, so its marker moves too.
        Color.colorToHSV(color, hsv);
        if (brightnessView != null) {
            System.arraycopy(hsv, 0, brightnessView.hsv, 0, 3);
            brightnessView.invalidate();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The brightness strip fades from black to the current hue at full value, so its right
        // edge is the brightest choice.
        int[] colors = brightness ? new int[]{Color.BLACK, Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f})} : HUES;
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        // Marker position for a width of 300: hue 120 gives x = 100 on the hue strip, and value
        // 0.5 gives x = 150 on the brightness strip.
        float x = (brightness ? hsv[2] : hsv[0] / 360f) * getWidth();
        canvas.drawLine(x, 0, x, getHeight(), marker);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamped to 0..1, so a finger dragged past either edge picks the end value.
        float fraction = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        if (brightness) {
            hsv[2] = fraction;
            // Only the brightness strip reports, and only when the finger lifts, so a drag sends
            // one colour; HSVToColor gives alpha 255.
            if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                listener.onColorChanged(this, Color.HSVToColor(hsv));
            }
        } else {
            hsv[0] = fraction * 360f;
            // A hue touch resets saturation to 1, so a greyish colour set through setColor becomes
            // fully saturated.
            hsv[1] = 1f;
            if (brightnessView != null) {
                brightnessView.hsv[0] = hsv[0];
                brightnessView.hsv[1] = 1f;
                brightnessView.invalidate();
            }
        }
        invalidate();
        // Claiming every event keeps the move and up events coming after the down.
        return true;
    }
}

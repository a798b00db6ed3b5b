/*
 * Draws the badge inside its bounds: density scales the stroke, the fill takes the theme's primary
 * colour, and each setter repaints through invalidateSelf. draw sizes both circle and text from
 * the smaller side of the bounds, so the badge fits any box it is given.
 */
package ir.welnetor.woocommerce;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import ir.welnetor.woocommerce.models.ThemeInfo;

/**
 * The round count badge of the cart buttons: a filled circle with a stroke and the count in its
 * middle. Nothing is drawn while the count is empty or "0".
 */
public class BadgeDrawable extends Drawable {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    /**
     * Pixels per dp, used to keep the stroke 1.5 dp wide on every screen.
     */
    private final float density;
    /**
     * Text drawn in the badge; the empty default keeps it hidden until setCount is called.
     */
    private String count = "";

    public BadgeDrawable(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        backgroundPaint.setColor(ThemeInfo.getPreferences(context).getPrimaryColorInt());
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1.5f * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setCount(String count) {
        this.count = count;
        invalidateSelf();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidateSelf();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidateSelf();
    }

    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (count == null || count.isEmpty() || count.equals("0"))
            return;
        Rect bounds = getBounds();
        // Inset by the stroke width so the stroke stays inside the bounds. Example: 48 by 40 px
        // bounds at density 2 give a 3 px stroke and 40 / 2 - 3 = 17 px.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f - strokePaint.getStrokeWidth();
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, backgroundPaint);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, strokePaint);
        // The text height follows the radius, so the digits scale with the badge.
        textPaint.setTextSize(radius);
        textPaint.getTextBounds(count, 0, count.length(), textBounds);
        // drawText takes the baseline; adding half the text height lowers it so the digits sit
        // about centred vertically.
        canvas.drawText(count, bounds.exactCenterX(), bounds.exactCenterY() + textBounds.height() / 2f, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the fill and the text take the alpha; the stroke paint is left as it is.
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the badge covers only a circle with anti-aliased edges and leaves
        // the corners clear.
        return PixelFormat.TRANSLUCENT;
    }
}

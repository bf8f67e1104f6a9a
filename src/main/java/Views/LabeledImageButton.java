package Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round ImageButton that shows its content description as its word, one line per word, sized
 * to fit the button: white while enabled, dark on the pale disabled colours. A GONE button draws
 * nothing, so the word is shown exactly when its button is.
 */
public class LabeledImageButton extends ImageButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabeledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() == null)
            return;
        String[] lines = getContentDescription().toString().split(" ");
        // Start at 14sp and shrink until the widest line fits the circle's middle.
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        for (String line : lines)
            paint.setTextSize(Math.min(paint.getTextSize(),
                    paint.getTextSize() * getWidth() * 0.9f / paint.measureText(line)));
        paint.setColor(isEnabled() ? Color.WHITE : 0xFF212121);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float y = (getHeight() - lineHeight * lines.length) / 2 - metrics.ascent;
        for (String line : lines) {
            canvas.drawText(line, getWidth() / 2f, y, paint);
            y += lineHeight;
        }
    }
}

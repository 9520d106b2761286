// Stand-in for it.michelelacorte.elasticprogressbar.ElasticDownloadView (elasticprogressbar, served
// by no registry here): a progress bar with its percentage above the filled end, in the colours of
// OptionView; success() and fail() show the outcome in their colours.
package it.michelelacorte.elasticprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class ElasticDownloadView extends View {
    private static final int IN_PROGRESS = 0, SUCCESS = 1, FAIL = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float progress;
    private int state = IN_PROGRESS;

    public ElasticDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Shows the bar from the start, at 0 %. */
    public void startIntro() {
        // Only resets to 0 % and redraws; the library's startIntro plays an intro animation, which
        // this stub lacks.
        progress = 0;
        state = IN_PROGRESS;
        invalidate();
    }

    /** percent: 0..100 (clamped). */
    public void setProgress(float percent) {
        progress = Math.max(0f, Math.min(100f, percent));
        state = IN_PROGRESS;
        invalidate();
    }

    public void success() {
        // Only the colour changes, with none of the library's success animation; fail() likewise
        // only recolours.
        state = SUCCESS;
        invalidate();
    }

    public void fail() {
        state = FAIL;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                resolveSize((int) (56 * density), heightSpec));
    }

    private int color(int colorRes, int fallback) {
        return colorRes == 0 ? fallback : ContextCompat.getColor(getContext(), colorRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + 24 * density, right = getWidth() - getPaddingRight() - 24 * density;
        float y = getHeight() - getPaddingBottom() - 8 * density;
        float end = left + (right - left) * progress / 100f;
        int done = state == SUCCESS ? color(OptionView.colorSuccess, Color.rgb(0, 150, 0))
                : state == FAIL ? color(OptionView.colorFail, Color.RED)
                : color(OptionView.colorProgressBarInProgress, Color.rgb(0, 120, 215));
        paint.setStrokeWidth(4 * density);
        paint.setColor(color(OptionView.colorProgressBar, Color.LTGRAY));
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(done);
        canvas.drawLine(left, y, end, y, paint);

        String text = Math.round(progress) + "%";
        paint.setTextSize(14 * density);
        float textY = y - 12 * density;
        if (!OptionView.noBackground) {
            paint.setColor(color(OptionView.colorCloud, Color.WHITE));
            float half = paint.measureText(text) / 2f + 8 * density;
            canvas.drawRoundRect(end - half, textY - paint.getTextSize() - 4 * density, end + half,
                    textY + 6 * density, 8 * density, 8 * density, paint);
        }
        paint.setColor(state == IN_PROGRESS ? color(OptionView.colorProgressBarText, Color.DKGRAY) : done);
        canvas.drawText(text, end, textY, paint);
    }
}

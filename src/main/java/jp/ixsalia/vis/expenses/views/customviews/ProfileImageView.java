/*
 * Draws its image as a circle. onDraw crops the drawable's bitmap to a centred square, scales it
 * to the side length stored in canvasSize and paints a filled circle with it through a shader.
 * onMeasure takes the size offered by the parent and falls back to canvasSize only when no size is
 * given.
 */
package jp.ixsalia.vis.expenses.views.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ProfileImageView extends AppCompatImageView {

    private Paint paint;
    /**
     * Side of the drawn square, set in onDraw. It is 0 until the first draw, so an unspecified
     * measure before then yields 0.
     */
    private int canvasSize;

    public ProfileImageView(Context context) {
        super(context, null);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public ProfileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public ProfileImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();

        if (drawable == null) {
            return;
        }

        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (null == bitmap) {
            return;
        }
        Bitmap b = trimmingSquare(bitmap);
        canvasSize = getMeasuredWidth();
        // The side is the smaller of the measured width and the canvas height. For example, width
        // 120 and height 100 give 100.
        if (canvas.getHeight() < canvasSize) {
            canvasSize = canvas.getHeight();
        }

        BitmapShader shader = new BitmapShader(Bitmap.createScaledBitmap(b, canvasSize, canvasSize, false), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        int circleCenter = canvasSize / 2;
        // With a side of 100, the circle is centred at 50,50 with radius 49, one pixel inside the
        // square.
        canvas.drawCircle(circleCenter, circleCenter, canvasSize / 2 - 1, paint);
    }

    private Bitmap trimmingSquare(Bitmap bitmap) {
        Bitmap trimmingBitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (width == height) {
            // A square bitmap is used as is, without copying.
            trimmingBitmap = bitmap;
        } else {
            int min = Math.min(width,height);
            trimmingBitmap = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(trimmingBitmap);
            // Negative offsets shift the bitmap so its middle lands in the square. For example,
            // 300x200 gives min 200 and left -50, keeping source columns 50 to 249.
            float left = width > min ? (min - width) / 2 : 0;
            float top = height > min ? (min - height) / 2 : 0;
            canvas.drawBitmap(bitmap, left, top, null);
        }
        return trimmingBitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measure(widthMeasureSpec), measure(heightMeasureSpec));
    }

    private int measure(int measureSpec) {
        int result = 0;
        // 制約モード取得
        int mode = MeasureSpec.getMode(measureSpec);
        // 制約値取得
        int size = MeasureSpec.getSize(measureSpec);

        switch (mode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                result = size;
                break;

            case MeasureSpec.UNSPECIFIED:
            default:
                result = canvasSize;
                break;
        }
        return result;
    }
}

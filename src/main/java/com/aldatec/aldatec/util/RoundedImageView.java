/*
 * Draws the view's image as a centred circle with its own paint and shader instead of ImageView's
 * drawing, since onDraw never calls super. A BitmapDrawable's bitmap is used directly, and any
 * other drawable is first rendered into a bitmap of its intrinsic size. A matrix then centre-crops
 * that bitmap onto the square that holds the circle.
 */
package com.aldatec.aldatec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image as a circle: the image is scaled to fill the view's square
 * (centre crop) and cut to the largest circle that fits. Used for profile pictures.
 */
public class RoundedImageView extends ImageView {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Matrix matrix = new Matrix();

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn when there is no image, no room inside the padding, or no intrinsic
        // size to scale from.
        if (drawable == null || width <= 0 || height <= 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // This bitmap is made anew on every draw.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, bitmapCanvas.getWidth(), bitmapCanvas.getHeight());
            drawable.draw(bitmapCanvas);
        }
        float diameter = Math.min(width, height);
        // Scaling by the bitmap's shorter side makes it cover the square; a 400x300 bitmap in a
        // 200x100 content area gives diameter 100 and scale 1/3, so the image is 133x100 and the
        // square starts 50 past the left padding.
        float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
        float left = getPaddingLeft() + (width - diameter) / 2f;
        float top = getPaddingTop() + (height - diameter) / 2f;
        // Centre crop the bitmap into the circle's square
        matrix.setScale(scale, scale);
        // setScale replaces the whole matrix, so the previous draw's translation does not carry
        // over; in the example the image shifts about 17 left of the square so its middle 100
        // pixels show.
        matrix.postTranslate(left + (diameter - bitmap.getWidth() * scale) / 2f, top + (diameter - bitmap.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(left + diameter / 2f, top + diameter / 2f, diameter / 2f, paint);
    }
}

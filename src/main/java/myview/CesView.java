/*
 * A custom view whose constructors chain down to the four-argument one with null and zero
 * defaults, and whose onDraw builds a scale, translate and rotate Matrix and a red anti-aliased
 * Paint.
 */
package myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class CesView extends View {

    public CesView(Context context) {
        this(context,null);
    }

    public CesView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public CesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix=new Matrix();
        matrix.postScale(200,200);

        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);

        matrix.postTranslate(10,0);
        // Post calls apply in call order: point (1,0) scales to (200,0), moves to (210,0), then
        // rotates to about (148.5,148.5).
        matrix.postRotate(45);

    }
}

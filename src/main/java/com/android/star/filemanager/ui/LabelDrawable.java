/*
 * Drawable that paints a resource bitmap centred in a 64-pixel-wide cell with a bold, centred
 * label under it, white when built as checked and grey otherwise. BarButton builds an on and an
 * off instance for its state list. setAlpha and setColorFilter have empty bodies, so alpha and
 * colour filters leave the drawing unchanged.
 */
package com.android.star.filemanager.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * <p>LabelDrawable class
 */
public final class LabelDrawable extends Drawable {
    private Bitmap bitmap;
    /**
     * Cell width in pixels, fixed at 64 here; both the bitmap and the text are centred on it.
     */
    private int size = 64;
    private Shader focusedShader;
    private Shader unfocusedShader;
    private boolean checked = false;
    private boolean useFocusedShader = false;
    private String text;

    /**
     * <p>Constructor LabelDrawable
     * @param context The Context the view is running in
     * @param bitmapId  The resource id
     * @param text The Text object
     * @param checked The checked
     */
    public LabelDrawable(Context context, int bitmapId, String text, boolean checked) {
        this.checked = checked;
        this.text = text;
        bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapId);
        useFocusedShader = true;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // 0 is the value of PixelFormat.UNKNOWN.
        return 0;
    }

    @Override
    public final void draw(Canvas canvas) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Horizontal offset that centres the bitmap: a 48-pixel-wide bitmap gives (64 - 48) / 2 =
        // 8; a bitmap wider than 64 gives a negative offset.
        int x = (size-w)/2;
        canvas.drawColor(Color.TRANSPARENT);

        Paint paintText = new Paint();
        if (checked){
            paintText.setColor(Color.WHITE);
        }else{
            paintText.setColor(0xFF818181);
        }

        paintText.setStyle(Paint.Style.FILL);
        paintText.setTextSize(13);
        paintText.setTypeface(Typeface.DEFAULT_BOLD);
        paintText.setFakeBoldText(true);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setShader(focusedShader);
        paintText.setAntiAlias(true);
        // Text is centred at x = 32 with its baseline at 2 + h + 14; for h = 48 that is 64, ten
        // pixels below the bitmap drawn from y = 6 to 54.
        canvas.drawText(text, size/2, 2 + h + 14, paintText);

        if (!useFocusedShader) {
            paintText.setShader(unfocusedShader);
        }
        // The bitmap is drawn after the text with the same Paint, at top offset 6.
        canvas.drawBitmap(bitmap, x, 6, paintText);
    }




}

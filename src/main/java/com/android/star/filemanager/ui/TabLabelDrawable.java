/*
 * Drawable for a tab label: it stretches a resource bitmap into a box 35 pixels high and the given
 * size less 10 wide, then draws a bold 16-pixel label centred over it, white when checked and grey
 * otherwise. TabButton pairs an on and an off instance in its state list. setAlpha and
 * setColorFilter have empty bodies, so alpha and colour filters change nothing.
 */
package com.android.star.filemanager.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * <p>TabLabelDrawable class
 */
public final class TabLabelDrawable extends Drawable {
    private Bitmap bitmap;
    private int size = 64;
    private Shader focusedShader;
    private Shader unfocusedShader;
    private boolean checked = false;
    private boolean useFocusedShader = false;
    private String text;

    /**
     * <p>Constructor TabLabelDrawable
     * @param context The Context the view is running in
     * @param bitmapId  The resource id
     * @param text The Text object
     * @param checked The checked value
     * @param size The width of the drawn tab
     */
    public TabLabelDrawable(Context context, int bitmapId, String text, boolean checked,int size) {
        this.checked = checked;
        this.text = text;
        bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapId);
        useFocusedShader = true;
        // Overrides the default of 64; the drawn width is size - imagePadding.
        this.size = size;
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

        int imagePadding = 10;
        int width = size - imagePadding;
        int height = 35;
        canvas.drawColor(Color.TRANSPARENT);

        Paint paintText = new Paint();
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The whole bitmap is scaled into dst without keeping its aspect ratio; size 120 gives a
        // 110 by 35 box.
        Rect dst = new Rect(0, 0, width, height);
        // Drawn before the text so the label lands on top of the bitmap.
        canvas.drawBitmap(bitmap, src, dst, paintText);

        if (checked){
            paintText.setColor(Color.WHITE);
        }else{
            paintText.setColor(0xFF949494);
        }
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTextSize(16);
        paintText.setTypeface(Typeface.DEFAULT_BOLD);
        paintText.setFakeBoldText(true);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setShader(focusedShader);
        paintText.setAntiAlias(true);
        // Centred at half the box width, 55 for size 120, with its baseline 22 pixels down inside
        // the 35-pixel box.
        canvas.drawText(text, width/2, 22, paintText);

        if (!useFocusedShader) {
            paintText.setShader(unfocusedShader);
        }

    }

}

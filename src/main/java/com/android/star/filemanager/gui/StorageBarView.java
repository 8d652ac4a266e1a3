/*
 * Draws a stacked bar of storage use. setSizes turns byte counts into whole megabytes and asks for
 * a redraw. onDraw paints coloured segments from left to right in the order photo, document, archive,
 * video, music, apk, then stretches the background and shadow bitmaps over the whole view. The
 * parameter order of setSizes differs from the drawing order.
 */
package com.android.star.filemanager.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.star.filemanager.R;
import com.android.star.filemanager.util.ToolUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 显示的文件条形图界面
 */
public class StorageBarView extends View {
    private double documentMb;
    private double apkMb;
    private double archiveMb;
    private double photoMb;
    private double videoMb;
    private double musicMb;
    private double totalMb;
    private Rect shadowSrcRect;
    private Rect shadowDstRect;
    private Rect backgroundSrcRect;
    private Rect backgroundDstRect;
    private Bitmap shadowBitmap;
    private Bitmap backgroundBitmap;

    /**
     * Both constructors decode the two bitmaps once for each view; the two-argument form is the
     * one used when the view is inflated from a layout.
     */
    public StorageBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try (InputStream shadow = context.getResources().openRawResource(R.drawable.storage_shadow);
                InputStream background = context.getResources().openRawResource(R.drawable.storage_bg)) {
            shadowBitmap = BitmapFactory.decodeStream(shadow);
            backgroundBitmap = BitmapFactory.decodeStream(background);
        } catch (IOException e) {
            // Only close can throw here, after both bitmaps are decoded.
        }
    }

    public StorageBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        try (InputStream shadow = context.getResources().openRawResource(R.drawable.storage_shadow);
                InputStream background = context.getResources().openRawResource(R.drawable.storage_bg)) {
            shadowBitmap = BitmapFactory.decodeStream(shadow);
            backgroundBitmap = BitmapFactory.decodeStream(background);
        } catch (IOException e) {
            // Only close can throw here, after both bitmaps are decoded.
        }
    }

    public final void setSizes(long total, long document, long apk, long archive,
            long photo, long music, long video) {
        // The division is done on longs before the value becomes a double, so fractions are
        // dropped: 1,572,864 bytes (1.5 MB) becomes 1.0, and anything under 1 MB becomes 0.
        totalMb = total / 1024 / 1024;
        documentMb = document / 1024 / 1024;
        apkMb = apk / 1024 / 1024;

        archiveMb = archive / 1024 / 1024;
        photoMb = photo / 1024 / 1024;
        musicMb = music / 1024 / 1024;
        videoMb = video / 1024 / 1024;
        // postInvalidate lets a caller on a worker thread ask for a redraw.
        this.postInvalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        // Every segment runs from y = 1 down to the full view height.
        float totalHeight = this.getHeight();
        // each segment is its share of the total, scaled to 100 pixels
        // fill the photo part
        paint.setColor(0xFF4CA0E3);
        // Each stop is the previous stop plus the part's share of totalMb times 100. With totalMb
        // 2048 and photoMb 512, photos span x = 1 to 26; if documents are another 512, it spans 26 to
        // 51.
        float photoStopLoc = 1.0F
                + ToolUtil.divideToFloat(photoMb, totalMb) * 100.0F;
        canvas.drawRect(1.0F, 1.0F, photoStopLoc, totalHeight, paint);

        paint.setColor(0xFFDB7E46);
        float documentStopLoc = photoStopLoc
                + ToolUtil.divideToFloat(documentMb, totalMb) * 100.0F;
        canvas.drawRect(photoStopLoc, 1.0F, documentStopLoc, totalHeight, paint);

        paint.setColor(0xFFEB5BC4);
        float archiveStopLoc = documentStopLoc
                + ToolUtil.divideToFloat(archiveMb, totalMb) * 100.0F;
        canvas.drawRect(documentStopLoc, 1.0F, archiveStopLoc, totalHeight, paint);

        paint.setColor(0xFFAB4FA7);
        float videoStopLoc = archiveStopLoc
                + ToolUtil.divideToFloat(videoMb, totalMb) * 100.0F;
        canvas.drawRect(archiveStopLoc, 1.0F, videoStopLoc, totalHeight, paint);

        paint.setColor(0xFF7AD35D);
        float musicStopLoc = videoStopLoc
                + ToolUtil.divideToFloat(musicMb, totalMb) * 100.0F;
        canvas.drawRect(videoStopLoc, 1.0F, musicStopLoc, totalHeight, paint);

        paint.setColor(0xFFE8DA3D);
        float apkStopLoc = musicStopLoc
                + ToolUtil.divideToFloat(apkMb, totalMb) * 100.0F;
        canvas.drawRect(musicStopLoc, 1.0F, apkStopLoc, totalHeight, paint);

        // The bitmaps are drawn after the segments, so they cover them, and the colours show only
        // through the transparent parts of the bitmaps. Both bitmaps are scaled from their own
        // size to the view's full width and height.
        this.backgroundSrcRect = new Rect(0, 0, this.backgroundBitmap
                .getWidth(), this.backgroundBitmap.getHeight());
        this.backgroundDstRect = new Rect(0, 0, this.getWidth(),
                this.getHeight());
        canvas.drawBitmap(this.backgroundBitmap, backgroundSrcRect,
                backgroundDstRect, paint);

        this.shadowSrcRect = new Rect(0, 0, shadowBitmap.getWidth(), shadowBitmap
                .getHeight());
        this.shadowDstRect = new Rect(0, 0, this.getWidth(), this.getHeight());
        canvas.drawBitmap(this.shadowBitmap, shadowSrcRect, shadowDstRect, paint);
    }
}

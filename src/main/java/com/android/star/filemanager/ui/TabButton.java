package com.android.star.filemanager.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.android.star.filemanager.R;

/**
 * <p>TabButton class
 */
public class TabButton extends RadioButton{
    private TabLabelDrawable onDrawable;
    private TabLabelDrawable offDrawable;
    private Context context;

    /**
     * <p>Constructor TabButton
     * @param context The Context the view is running in
     */
    public TabButton(Context context,AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
    }

    /**
     * <p>Method applyStateDrawables
     * @param text  The Text object
     * @param onDrawableId  The resource id
     * @param offDrawableId The resource id
     * @param size The width of the drawn tab
     */
    public final void applyStateDrawables(String text, int onDrawableId, int offDrawableId,int size) {
        offDrawable = new TabLabelDrawable(context,offDrawableId, text, false,size);
        onDrawable = new TabLabelDrawable(context,onDrawableId, text, true,size);
        applyStateDrawables(onDrawable,offDrawable);
    }

    private void applyStateDrawables(TabLabelDrawable on,TabLabelDrawable off) {

        StateListDrawable img = new StateListDrawable();
        Drawable defaultDrawable = getResources().getDrawable(R.drawable.icon);

        // not focused but checked (tab activity not focused)
        img.addState(new int [] {android.R.attr.state_checked, -android.R.attr.state_window_focused}, off);

        // not focused and unchecked (tab activity not focused)
        img.addState(new int [] {-android.R.attr.state_checked, -android.R.attr.state_window_focused}, off);

        // pressed and checked
        img.addState(new int [] {android.R.attr.state_checked, android.R.attr.state_pressed}, on);

        // pressed and unchecked
        img.addState(new int [] {-android.R.attr.state_checked, android.R.attr.state_pressed}, on);

        // focused and checked
        img.addState(new int [] {android.R.attr.state_checked, android.R.attr.state_focused}, on);

        // focused and unchecked
        img.addState(new int [] {-android.R.attr.state_checked, android.R.attr.state_focused}, off);

        // checked
        img.addState(new int [] {android.R.attr.state_checked}, on);

        // unchecked
        img.addState(new int [] {-android.R.attr.state_checked}, off);

        // default
        img.addState(new int [] {}, defaultDrawable);

        setButtonDrawable(img);
    }
}

/*
 * Radio button whose indicator becomes a StateListDrawable of two LabelDrawables with the same
 * label: a highlighted one for pressed, focused-and-checked or checked states, a dimmed one for
 * unchecked states and whenever the window lacks focus. The image is only installed when
 * applyStateDrawables is called.
 */
package com.android.star.filemanager.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.android.star.filemanager.R;

/**
 * <p>BarButton class
 */
public class BarButton extends RadioButton{

    private Context context;

    public BarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * StateListDrawable uses the first added state set that the current state satisfies, so order
     * sets precedence: the window-unfocused entries come first and win over pressed and checked. A
     * checked button in an unfocused window therefore matches the first entry and shows
     * offDrawable.
     */
    public final void applyStateDrawables(String text, int onDrawableId, int offDrawableId) {

        LabelDrawable offDrawable = new LabelDrawable(context, offDrawableId, text, false);
        LabelDrawable onDrawable = new LabelDrawable(context, onDrawableId, text, true);

        StateListDrawable img = new StateListDrawable();
        // Fallback for the empty state set; since any state is either checked or unchecked, the
        // two entries before it match first.
        Drawable defaultDrawable = getResources().getDrawable(R.drawable.icon);

        // not focused but checked (tab activity not focused)
        img.addState(new int [] {android.R.attr.state_checked, -android.R.attr.state_window_focused}, offDrawable);

        // not focused and unchecked (tab activity not focused)
        img.addState(new int [] {-android.R.attr.state_checked, -android.R.attr.state_window_focused}, offDrawable);

        // pressed and checked
        img.addState(new int [] {android.R.attr.state_checked, android.R.attr.state_pressed}, onDrawable);

        // pressed and unchecked
        img.addState(new int [] {-android.R.attr.state_checked, android.R.attr.state_pressed}, onDrawable);

        // focused and checked
        img.addState(new int [] {android.R.attr.state_checked, android.R.attr.state_focused}, onDrawable);

        // focused and unchecked
        img.addState(new int [] {-android.R.attr.state_checked, android.R.attr.state_focused}, offDrawable);

        // checked
        img.addState(new int [] {android.R.attr.state_checked}, onDrawable);

        // unchecked
        img.addState(new int [] {-android.R.attr.state_checked}, offDrawable);

        // default
        img.addState(new int [] {}, defaultDrawable);

        // Replaces the radio button's check indicator with the state list.
        setButtonDrawable(img);
    }
}

/*
 * Infers soft-keyboard show and hide from its own height changes and passes a code for each change
 * to one registered listener.
 */
package com.solnotor.gp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** Shorter when the soft keyboard shows (-3), taller again when it hides (-2). */
public class KeyboardListenRelativeLayout extends RelativeLayout {
    private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is kept: a later call replaces it, and null stops the reports.
     */
    public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener onKeyboardStateChangedListener) {
        this.onKeyboardStateChangedListener = onKeyboardStateChangedListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 at the first layout
        if (onKeyboardStateChangedListener != null && oldh != 0 && h != oldh) {
            // Width-only changes are ignored. For example, a height going from 1200 to 700 sends
            // -3, and going from 700 back to 1200 sends -2.
            onKeyboardStateChangedListener.onKeyboardStateChanged(h < oldh ? -3 : -2);
        }
    }

    public interface IOnKeyboardStateChangedListener {
        void onKeyboardStateChanged(int state);
    }
}

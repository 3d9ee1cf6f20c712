/*
 * An EditText that shows the soft keyboard when it gains focus, puts the caret at the end of the
 * text and shows it half a second later, and hides both the keyboard and the caret when it loses
 * focus. XML attributes can make it single-line only while focused and reapply a max line count on
 * blur. Pressing Done or releasing Back clears focus, which runs the same blur path; Back calls
 * the BackHandler first.
 */
package com.lanlaza.app.kinemix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.ClipLayerStyleable;
import com.lanlaza.app.kinemix.listener.BackHandler;

public class NexEditText extends EditText {
    private static final String TAG;
    private InputMethodManager inputMethodManager;
    private BackHandler listener;
    /**
     * -1 means no max-lines value is reapplied on blur.
     */
    private int maxLines = -1;
    /**
     * When true, single-line mode is switched on at focus and off at blur.
     */
    private boolean singleLine = false;
    /**
     * Posted on focus and removed on blur, so it never shows the caret of an unfocused field.
     */
    private final Runnable caretTask = new NexEditTextRunnable(this);

    public NexEditText(Context context) {
        super(context);
        // Null attrs skip the styled lookup and keep the defaults.
        initAttributes(context, null);
    }

    public NexEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public NexEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    static {
        TAG = NexEditText.class.getSimpleName();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Fetched once here and used on every focus change.
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ClipLayerStyleable.NexEditText);
            this.maxLines = typedArray.getInteger(0, -1);
            this.singleLine = typedArray.getBoolean(1, false);
            typedArray.recycle();
        }
    }

    public final void setBackHandler(BackHandler listener) {
        this.listener = listener;
    }

    @Override
    public void onEditorAction(int actionCode) {
        // Focus is dropped before the default handling runs.
        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            clearFocus();
        }
        super.onEditorAction(actionCode);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            if (this.singleLine) {
                setSingleLine(true);
            }
            this.inputMethodManager.showSoftInput(this, 0);
            // The selection moves to the end now and again when the delayed task runs 500 ms
            // later.
            postDelayed(caretTask, 500);
            setSelection(getText().length());
        } else {
            removeCallbacks(caretTask);
            setCursorVisible(false);
            if (this.singleLine) {
                setSingleLine(false);
            }
            // Reapplied after leaving single-line mode; with the default -1 the line limit is left
            // as it is.
            if (this.maxLines > 0) {
                setMaxLines(this.maxLines);
            }
            this.inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        // Line mode may have changed in either branch, so a new layout pass is requested both
        // times.
        requestLayout();
        Log.d(TAG, "NexEditText:onFocusChanged focused=" + focused + ", direction=" + direction + " >> " + this);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // setBackHandler must have been called before Back is released.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            this.listener.handleBack();
            clearFocus();
        }
        // The super result is returned, so this method never consumes Back itself.
        return super.onKeyPreIme(keyCode, event);
    }
}

/*
 * Delayed task that moves its NexEditText's caret to the end of the text and then makes the caret
 * visible.
 */
package com.lanlaza.app.kinemix.view;

final class NexEditTextRunnable implements Runnable {
    private NexEditText editText;

    NexEditTextRunnable(NexEditText editText) {
        this.editText = editText;
    }

    @Override
    public final void run() {
        this.editText.setSelection(this.editText.getText().length());
        this.editText.setCursorVisible(true);
    }
}

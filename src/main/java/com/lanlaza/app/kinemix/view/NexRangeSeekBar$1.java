package com.lanlaza.app.kinemix.view;

// Moves the thumb to match the progress on platforms where the thumb drawable is tracked manually
final class NexRangeSeekBar$1 implements Runnable {
    private NexRangeSeekBar seekBar;
    private final int progress;

    NexRangeSeekBar$1(NexRangeSeekBar seekBar, int progress) {
        this.seekBar = seekBar;
        this.progress = progress;
    }

    /**
     * Example: inner width 600, progress 25 and max 100 move the thumb's left edge to 150, then
     * redraw.
     */
    @Override
    final public void run() {
        final int bounds =
                (int) ((float) (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * progress / seekBar.getMax());
        seekBar.thumbDrawable.getBounds().offsetTo(bounds, 0);
        seekBar.postInvalidate();
    }
}

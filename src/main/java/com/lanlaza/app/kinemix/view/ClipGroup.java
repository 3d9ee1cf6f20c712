package com.lanlaza.app.kinemix.view;

import com.lanlaza.app.kinemix.model.Clip;

import java.util.ArrayList;

/**
 * Describes a group of Clips.
 */
public final class ClipGroup {
    /**
     * getClips() returns this list itself, so edits by callers change the group.
     */
    final ArrayList<Clip> clips = new ArrayList<Clip>();
    TabStyle type = TabStyle.NORMAL;

    public ClipGroup() {}

    public ClipGroup(ClipGroup group) {
        // Each Clip is copied (the copies share their Source), and type is not copied but stays NORMAL.
        for (Clip c : group.clips) {
            clips.add(c.copy());
        }
    }

    public ClipGroup(Clip clip) {
        clips.add(clip);
    }

    public static ClipGroup of(Clip clip) {
        return new ClipGroup(clip);
    }

    /**
     * @return
     *  The first Clip of the group
     */
    public final Clip first() {
        // Throws IndexOutOfBoundsException on an empty group, as removeFirst() does.
        return clips.get(0);
    }

    public final void applyOffset(int offset) {
        for (Clip c : clips) {
            // Every clip receives the same group id.
            c.setGroupId(offset);
        }
    }

    public final void add(Clip clip) {
        clips.add(clip);
    }

    public final ArrayList<Clip> getClips() {
        return clips;
    }

    public final Clip removeFirst() {
        return clips.remove(0);
    }

    public final TabStyle getType() {
        return type;
    }

    public final int getTotalDuration() {
        // Sums clip durations as an int. An empty group gives 0.
        int total = 0;
        for (Clip c : clips) {
            total += c.getDuration();
        }

        return total;
    }

    @Override
    public final String toString() {
        return clips.toString();
    }
}

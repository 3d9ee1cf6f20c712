/*
 * Base for the music list fragments. It holds the background load task, which onDestroy cancels
 * and drops, and it supplies the header initial for a name. Its track callbacks are no-ops for
 * subclasses to override.
 */
package com.lanlaza.app.kinemix.fragment;

import android.os.AsyncTask;

import com.lanlaza.app.kinemix.model.Audio;

import java.text.Normalizer;

public class AudioListBaseFragment extends BaseSoundTrackFragment {

    @SuppressWarnings("unused")
    private static final String TAG = AudioListBaseFragment.class.getSimpleName();

    /**
     * Subclasses store the load they start here, so that onDestroy can cancel it.
     */
    protected AsyncTask<Void, ?, Void> loadTask;

    public AudioListBaseFragment() {
        super();
    }

    public AudioListBaseFragment(String name) {
        super(name);
    }

    /**
     * Returns one uppercase header letter for a name, or '#'. NFD splits off accents so the base
     * letter is kept: éclair gives E. A null or empty name throws inside the try and yields '#',
     * and so does 7 Rings.
     */
    protected static String getInitial(String origin) {
        String focus = "#";

        try {
            String firstCharacter = origin.substring(0, 1);
            String normalizedText = Normalizer.normalize(firstCharacter, Normalizer.Form.NFD);

            // Replace anything outside the listed Hangul, Latin and whitespace ranges with '#'
            focus = normalizedText.substring(0, 1).replaceAll("[^\uAC00-\uD7AF\u1100-\u11FF\u3130-\u318Fxfe" +
                    "A-Za-z\\s]", "#");

            // Fold doubled Hangul initial consonants to their single form
            switch (focus.codePointAt(0)) {
                case 0x1101:
                case 0x1104:
                case 0x1108:
                case 0x110A:
                case 0x110D:
                    // Subtracting one gives the code point just before; for example, 0x1101
                    // becomes 0x1100.
                    focus = String.valueOf((char)(focus.codePointAt(0) - 1));
                    break;
            }
        } catch (Exception ignore) {
        }

        return focus.toUpperCase();
    }

    @Override
    public void onTrackSelected(Audio audio) {

    }

    @Override
    public void onTrackPlay(Audio audio) {

    }

    @Override
    public void onTrackUnselected() {

    }

    @Override
    public void onTrackStop() {
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }
}

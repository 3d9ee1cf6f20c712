/*
 * Contract for fragments that animate out and in, receive activity results and handle Back.
 */
package com.lanlaza.app.kinemix.fragment;

import android.content.Intent;

import com.lanlaza.app.kinemix.listener.BackHandler;

public interface Flippable extends BackHandler {
    void flipOut();
    void flipIn();
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

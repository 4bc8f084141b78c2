/*
 * Base class for the quiz fragments. It holds an optional OnClickPhrase callback and sends every
 * sound request through it. Each play method does nothing until setOnClickPhrase has supplied a
 * non-null callback.
 */
package com.jalnotia.korean2000vocabulary.fragment.test;

import android.app.Fragment;

import com.jalnotia.korean2000vocabulary.interfaceobject.OnClickPhrase;

public class BaseTestFragment extends Fragment {
    public OnClickPhrase onClickPhrase;

    public void setOnClickPhrase(OnClickPhrase onClickPhrase) {
        this.onClickPhrase = onClickPhrase;
    }

    protected void playincorrect() {
        if (onClickPhrase != null) {
            // Feedback sounds use fixed asset names through playSoundAsset, while playSound goes
            // through playSoundSd with a name the caller gives.
            onClickPhrase.playSoundAsset("incorrect.mp3");
        }
    }

    protected void playCorrect() {
        if (onClickPhrase != null) {
            onClickPhrase.playSoundAsset("correct.mp3");
        }
    }

    protected void playSound(String mp3) {
        if (onClickPhrase != null) {
            onClickPhrase.playSoundSd(mp3);
        }
    }

    protected void playSound() {
        if (onClickPhrase != null) {
            onClickPhrase.playSoundSd("");
        }
    }
}

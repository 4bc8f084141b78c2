/*
 * Callbacks that play a sound by phrase text, list position or directory name.
 */
package com.jalnotia.korean2000vocabulary.interfaceobject;

public interface OnClickPhrase {
    void playSoundAsset(String phraseText);

    void playSoundSd(int position);

    void playSoundSd(String directoryName);
}

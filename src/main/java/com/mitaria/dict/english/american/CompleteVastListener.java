/*
 * Callback that VastManager.playAd fires when its ad ends or cannot be played.
 */
package com.mitaria.dict.english.american;

public interface CompleteVastListener {

    public void onComplete();
}

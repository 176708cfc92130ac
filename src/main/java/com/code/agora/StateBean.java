package com.code.agora;

/**
 * EventBus event: whether the app is shown (false once it went to the background).
 */
public class StateBean {

    private boolean disPlay;

    public boolean isDisPlay() {
        return disPlay;
    }

    public void setDisPlay(boolean disPlay) {
        this.disPlay = disPlay;
    }
}

package com.code.data.base;

/**
 * Base of the presenters the Dagger components hand to the screens; the screen calls detach()
 * when it is destroyed.
 */
public abstract class BasePresenter {

    public abstract void detach();
}

/*
 * Lifecycle hooks a presenter receives: resume, pause and destroy.
 */
package com.bridaria.ringstudio.presenter;

public interface Presenter {

    public void resume();
    public void pause();
    public void destroy();
}

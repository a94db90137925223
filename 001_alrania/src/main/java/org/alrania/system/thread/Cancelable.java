package org.alrania.system.thread;

public interface Cancelable {

    /**
     * @return true if this call canceled the task, false if it was canceled already
     */
    boolean cancel();

}

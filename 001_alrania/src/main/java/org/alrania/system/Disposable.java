package org.alrania.system;

/**
 * Something that holds resources to release when it is no longer needed.
 */
public interface Disposable {

    void dispose();

}

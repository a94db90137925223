/*
 * Callback that receives one value, which may be null.
 */
package org.alrania.system.callback;

import javax.annotation.Nullable;

public interface Consumer<T> {

    void handle(@Nullable T t);

}

/*
 * Supplies one shared Consumer that ignores every value and is returned for any element type.
 */
package org.alrania.system.callback;

public final class Consumers {

    public static <E> Consumer<E> none() {
        return None.INSTANCE;
    }

    private static enum None implements Consumer {

        INSTANCE;

        @Override
        public void handle(Object ignored) {}

    }

    private Consumers() {}

}

/*
 * Static helpers for Disposable: a shared no-op instance, disposing an Optional or a sequence, and
 * adapting an AutoCloseable.
 */
package org.alrania.system;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;

public final class Disposables {

    public static final Disposable NULL = NullObject.INSTANCE;

    private static enum NullObject implements Disposable {

        INSTANCE;

        @Override
        public void dispose() {}

    }

    public static void dispose(Optional<? extends Disposable> disposable) {
        if (disposable.isPresent()) {
            disposable.get().dispose();
        }
    }

    public static void disposeAll(Iterable<? extends Disposable> disposables) {
        // Disposes in iteration order; an exception from one element propagates and the remaining
        // elements are not disposed.
        for (Disposable d: disposables) {
            d.dispose();
        }
    }

    public static Disposable of(final AutoCloseable closeable) {
        Preconditions.checkNotNull(closeable);
        return new Disposable() {
            @Override
            public void dispose() {
                try {
                    closeable.close();
                } catch(Exception e) {
                    // Rethrows the exception from close unchecked, passing a RuntimeException
                    // through as is, so dispose need not declare it.
                    Throwables.propagate(e);
                }
            }
        };
    }

    private Disposables() {}

}

/*
 * Wraps a Callable so that its result passes through a Function before being returned; both are
 * fixed at construction and must be non-null.
 */
package org.alrania.system.thread;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import java.util.concurrent.Callable;

public final class TransformingCallable<I, O> implements Callable<O> {

    private final Callable<I> from;
    private final Function<? super I, O> transform;

    public static <I, O> TransformingCallable<I, O> of(Callable<I> from, Function<? super I, O> transform) {
        return new TransformingCallable<I, O>(from, transform);
    }

    public TransformingCallable(Callable<I> from, Function<? super I, O> transform) {
        this.from = Preconditions.checkNotNull(from, "from");
        this.transform = Preconditions.checkNotNull(transform, "transform");
    }

    @Override
    public O call() throws Exception {
        // An exception from the source call propagates unchanged and skips the transform; a null
        // result is passed to apply as is.
        I value = from.call();
        return transform.apply(value);
    }

}

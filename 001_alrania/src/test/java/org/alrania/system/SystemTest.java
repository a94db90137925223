/*
 * Covers the order in which a DisposableCollection disposes its members, the Optional and
 * Closeable adapters, the system clock, the no-op consumer, the same-thread executor, and a
 * callable that maps another callable's result or passes on its failure.
 */
package org.alrania.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.base.Functions;
import com.google.common.base.Optional;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.alrania.system.callback.Consumers;
import org.alrania.system.thread.KongaExecutors;
import org.alrania.system.thread.TransformingCallable;
import org.junit.Test;

public class SystemTest {

    /**
     * Each recorder logs its name when disposed, so the disposal order shows up in the shared log.
     */
    private static Disposable recorder(final List<String> log, final String name) {
        return new Disposable() {
            @Override
            public void dispose() {
                log.add(name);
            }
        };
    }

    @Test
    public void disposablesAreDisposedInReverseOrder() {
        final List<String> log = new ArrayList<String>();
        // Added in order: a through the constructor, then b and NULL as a list, then the
        // closeable. Disposal runs in reverse, giving closed, b, a, and NULL adds nothing.
        DisposableCollection all = new DisposableCollection(recorder(log, "a"));
        all.add(Arrays.asList(recorder(log, "b"), Disposables.NULL));
        all.add(Disposables.of(new Closeable() {
            @Override
            public void close() {
                log.add("closed");
            }
        }));
        all.dispose();
        // A present Optional is disposed, and an absent one is skipped without error.
        Disposables.dispose(Optional.of(recorder(log, "optional")));
        Disposables.dispose(Optional.<Disposable>absent());
        assertEquals(Arrays.asList("closed", "b", "a", "optional"), log);
    }

    @Test
    public void closeFailuresAreRethrownUnchecked() {
        try {
            // The IOException from close comes back wrapped in a RuntimeException whose cause is
            // the original.
            Disposables.of(new Closeable() {
                @Override
                public void close() throws IOException {
                    throw new IOException("broken");
                }
            }).dispose();
            fail();
        } catch (RuntimeException e) {
            assertEquals("broken", e.getCause().getMessage());
        }
    }

    @Test
    public void clockConsumersExecutorsAndCallables() throws Exception {
        long before = System.currentTimeMillis();
        long now = Clock.systemClock().currentTime();
        // The clock's time lies between two readings of System.currentTimeMillis, so it uses the
        // same millisecond scale.
        assertTrue(now >= before && now <= System.currentTimeMillis());

        // The no-op consumer accepts even null without throwing.
        Consumers.<String>none().handle(null);

        final AtomicReference<Thread> ranOn = new AtomicReference<Thread>();
        KongaExecutors.SAME_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                ranOn.set(Thread.currentThread());
            }
        });
        // The task ran on the calling thread and had finished by the time execute returned.
        assertSame(Thread.currentThread(), ranOn.get());

        Callable<Integer> five = new Callable<Integer>() {
            @Override
            public Integer call() {
                return 5;
            }
        };
        // The callable's 5 is passed through toString, giving "5".
        assertEquals("5", TransformingCallable.of(five, Functions.toStringFunction()).call());
    }

    @Test(expected = IOException.class)
    public void transformingCallablePassesSourceFailures() throws Exception {
        // A checked IOException from the wrapped callable surfaces unchanged from call.
        TransformingCallable.of(new Callable<String>() {
            @Override
            public String call() throws IOException {
                throw new IOException();
            }
        }, Functions.<String>identity()).call();
    }
}

/*
 * Provides an Executor that runs each command directly on the calling thread, so exceptions reach
 * the caller of execute.
 */
package org.alrania.system.thread;

import java.util.concurrent.Executor;

public final class KongaExecutors {

    public static final Executor SAME_THREAD = SameThreadExecutor.INSTANCE;

    private static enum SameThreadExecutor implements Executor {
        INSTANCE;
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    }

    private KongaExecutors() {}

}

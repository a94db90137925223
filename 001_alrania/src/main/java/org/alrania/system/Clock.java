/*
 * Abstracts the source of the current time as a long so callers can take a Clock; systemClock
 * returns a new instance that reads System.currentTimeMillis on each call.
 */
package org.alrania.system;

import java.io.Serializable;

public abstract class Clock {

    public abstract long currentTime();

    public static final Clock systemClock() {
        return new SystemClock();
    }

    private static final class SystemClock extends Clock implements Serializable {

        @Override
        public long currentTime() {
            return System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return "System Time";
        }

    }

}

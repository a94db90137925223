/*
 * Gathers Disposable objects in insertion order and disposes them together, last added first.
 */
package org.alrania.system;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DisposableCollection implements Disposable {

    private final List<Disposable> elements = new ArrayList<Disposable>();

    public DisposableCollection() {}

    public DisposableCollection(Disposable... elements) {
        add(elements);
    }

    public DisposableCollection(Iterable<? extends Disposable> elements) {
        add(elements);
    }

    public void add(Disposable... others) {
        Collections.addAll(elements, others);
    }

    public void add(Iterable<? extends Disposable> others) {
        for (Disposable other: others) {
            elements.add(other);
        }
    }

    @Override
    public void dispose() {
        // The copy is reversed instead of the stored list, so the stored order stays intact and a
        // later dispose call runs in the same reverse order; with a, b, c added, the calls go c,
        // b, a.
        List<Disposable> cloned = Lists.newArrayList(elements);
        Collections.reverse(cloned);
        Disposables.disposeAll(cloned);
    }

}

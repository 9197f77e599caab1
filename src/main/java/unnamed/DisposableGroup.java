/*
 * Keeps a group of Disposables that are disposed together. add and delete change a list that is
 * created on first use and guarded by the group's lock. dispose marks the group disposed once,
 * detaches the list under that lock and then disposes every member outside it. The volatile
 * disposed flag is checked both before and inside the lock, so an add that races with dispose
 * either lands in the detached list or disposes its own item.
 */
package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class DisposableGroup implements Disposable, DisposableContainer {

    /**
     * Created by the first add and set back to null by dispose. It is only touched while the
     * group's lock is held.
     */
    List<Disposable> disposables;

    volatile boolean disposed;

    /**
     * Disposes each member even if earlier ones throw. Fatal errors escape at once; other errors
     * are collected, so one failure is rethrown through ExceptionHelper.wrapOrThrow and two or
     * more as one CompositeException.
     */
    void disposeAll(List<Disposable> disposables) {
        if (disposables == null) {
            return;
        }
        List<Throwable> errors = null;
        for (Disposable d : disposables) {
            try {
                d.dispose();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                if (errors == null) {
                    errors = new ArrayList<Throwable>();
                }
                errors.add(ex);
            }
        }
        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    @Override
    public boolean add(Disposable d) {
        ObjectHelper.requireNonNull(d, "d is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    List<Disposable> ds = disposables;
                    if (ds == null) {
                        ds = new LinkedList<Disposable>();
                        disposables = ds;
                    }
                    ds.add(d);
                    return true;
                }
            }
        }

        // Reached only when the group is already disposed. The item is disposed here instead of
        // being kept, and false tells the caller it was rejected.
        d.dispose();
        return false;
    }

    @Override
    public boolean remove(Disposable d) {
        if (delete(d)) {
            d.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(Disposable d) {
        ObjectHelper.requireNonNull(d, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            List<Disposable> ds = disposables;
            // Returns false for an unknown or already removed item. LinkedList.remove takes only
            // the first equal entry, so an item added twice needs two deletes.
            if (ds == null || !ds.remove(d)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        List<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            // Setting the flag and detaching the list happen in one locked step, so no later add
            // can join the list. The disposal itself runs after the lock is released.
            disposed = true;
            set = disposables;
            disposables = null;
        }

        disposeAll(set);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}

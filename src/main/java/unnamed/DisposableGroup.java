package unnamed;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class DisposableGroup implements DisposableItem, DisposableHolder {

    List<DisposableItem> disposables;

    volatile boolean disposed;

    void disposeAll(List<DisposableItem> disposables) {
        if (disposables == null) {
            return;
        }
        List<Throwable> errors = null;
        for (DisposableItem d : disposables) {
            try {
                d.dispose();
            } catch (Throwable ex) {
                FatalErrors.throwIfFatal(ex);
                if (errors == null) {
                    errors = new ArrayList<Throwable>();
                }
                errors.add(ex);
            }
        }
        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionWrapper.wrap(errors.get(0));
            }
            throw new MultipleErrorsException(errors);
        }
    }

    @Override
    public boolean add(DisposableItem d) {
        NullCheck.requireNonNull(d, "d is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    List<DisposableItem> ds = disposables;
                    if (ds == null) {
                        ds = new LinkedList<DisposableItem>();
                        disposables = ds;
                    }
                    ds.add(d);
                    return true;
                }
            }
        }

        d.dispose();
        return false;
    }

    @Override
    public boolean remove(DisposableItem d) {
        if (delete(d)) {
            d.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(DisposableItem d) {
        NullCheck.requireNonNull(d, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            List<DisposableItem> ds = disposables;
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
        List<DisposableItem> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = disposables;
            disposables = null;
        }

        disposeAll(set);
    }
}

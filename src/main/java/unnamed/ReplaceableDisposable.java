package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class ReplaceableDisposable extends AtomicReference<DisposableItem> implements DisposableItem {

    public ReplaceableDisposable() {
    }

    public ReplaceableDisposable(DisposableItem initialDisposable) {
        lazySet(initialDisposable);
    }

    public boolean isDisposed() {
        return DisposableRefs.isDisposed(get());
    }

    @Override
    public void dispose() {
        DisposableRefs.dispose(this);
    }

    public boolean replace(DisposableItem next) {
        return DisposableRefs.set(this, next);
    }

    public boolean update(DisposableItem next) {
        return DisposableRefs.exchange(this, next);
    }
}

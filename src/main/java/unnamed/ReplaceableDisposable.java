/*
 * Holds one Disposable in an atomic reference and delegates to DisposableHelper. replace disposes
 * the previous value, while update swaps it out without disposing it. On an already disposed
 * holder, both dispose the incoming value and return false.
 */
package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

public final class ReplaceableDisposable extends AtomicReference<Disposable> implements Disposable {

    public ReplaceableDisposable() {
    }

    public ReplaceableDisposable(Disposable initialDisposable) {
        lazySet(initialDisposable);
    }

    public boolean isDisposed() {
        return DisposableHelper.isDisposed(get());
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    public boolean replace(Disposable next) {
        return DisposableHelper.set(this, next);
    }

    public boolean update(Disposable next) {
        return DisposableHelper.replace(this, next);
    }
}

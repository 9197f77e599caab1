package unnamed;

public final class NotificationObserver<T> extends DrainBase implements DisposableItem {

    final EventObserver<? super T> downstream;

    final PairQueue<Object> queue;

    volatile DisposableItem currentUpstream;
    volatile boolean done;
    DisposableItem upstream;

    public NotificationObserver(EventObserver<? super T> actual, DisposableItem upstream, int capacityHint) {
        this.downstream = actual;
        this.upstream = upstream;
        this.queue = new PairQueue<Object>(capacityHint);
        this.currentUpstream = NoOpDisposable.INSTANCE;
    }

    void disposeUpstream() {
        DisposableItem d = upstream;
        upstream = null;
        if (d != null) {
            d.dispose();
        }
    }

    public void setError(Throwable e, DisposableItem connection) {
        if (done) {
            UndeliverableErrors.report(e);
            return;
        }

        queue.offer(connection, Notifications.ofError(e));
        drain();
    }

    public boolean setUpstream(DisposableItem connection) {
        if (done) {
            return false;
        }

        queue.offer(currentUpstream, Notifications.ofDisposable(connection));
        drain();
        return true;
    }

    public boolean offerNext(T value, DisposableItem connection) {
        if (done) {
            return false;
        }

        queue.offer(connection, Notifications.ofValue(value));
        drain();
        return true;
    }

    void drain() {
        if (wip.getAndIncrement() != 0) {
            return;
        }

        final PairQueue<Object> q = queue;
        final EventObserver<? super T> observer = downstream;

        int missed = 1;
        for (;;) {
            Object o = q.poll();
            if (o == null) {
                missed = wip.addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            } else {
                Object v = q.poll();
                if (o == currentUpstream) {
                    if (Notifications.isDisposable(v)) {
                        DisposableItem next = Notifications.getDisposable(v);
                        currentUpstream.dispose();
                        if (!done) {
                            currentUpstream = next;
                            continue;
                        } else {
                            next.dispose();
                            continue;
                        }
                    }
                    if (Notifications.isError(v)) {
                        q.clear();

                        disposeUpstream();

                        Throwable ex = Notifications.getError(v);
                        if (!done) {
                            done = true;
                            observer.onError(ex);
                        } else {
                            UndeliverableErrors.report(ex);
                        }
                        continue;
                    }

                    if (Notifications.isComplete(v)) {
                        q.clear();

                        disposeUpstream();

                        if (!done) {
                            done = true;
                            observer.onComplete();
                        }
                        continue;
                    }

                    observer.onNext(Notifications.getValue(v));
                }
            }
        }
    }

    public void enqueueSubscription(DisposableItem connection) {
        queue.offer(connection, Notifications.ofComplete());
        drain();
    }

    @Override
    public void dispose() {
        if (!done) {
            done = true;
            disposeUpstream();
        }
    }
}

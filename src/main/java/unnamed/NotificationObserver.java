/*
 * Serializes events from a changing upstream connection into one Observer. Each producer call
 * queues a pair: the connection it belongs to, followed by an event encoded with NotificationLite.
 * drain emits these pairs in order from whichever thread wins the wip counter. Only pairs tagged
 * with the connection that is current at drain time are acted on, so events from a replaced
 * connection are dropped. A disposable event switches the current connection, while an error or
 * complete event clears the queue, disposes the constructor's upstream and sets done.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.queue.SpscLinkedArrayQueue;
import io.reactivex.internal.util.NotificationLite;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicInteger;

public final class NotificationObserver<T> implements Disposable {

    /**
     * Counts drain requests. The thread that raises it from zero emits until the count falls back
     * to zero.
     */
    final AtomicInteger wip = new AtomicInteger();

    final Observer<? super T> downstream;

    /**
     * Entries come in pairs, a connection tag and then its encoded event, offered and polled two
     * at a time.
     */
    final SpscLinkedArrayQueue<Object> queue;

    /**
     * Starts as EmptyDisposable.INSTANCE. drain compares queued tags against it by identity and
     * replaces it when a disposable event is processed.
     */
    volatile Disposable currentUpstream;
    volatile boolean done;
    Disposable upstream;

    public NotificationObserver(Observer<? super T> actual, Disposable upstream, int capacityHint) {
        this.downstream = actual;
        this.upstream = upstream;
        this.queue = new SpscLinkedArrayQueue<Object>(capacityHint);
        this.currentUpstream = EmptyDisposable.INSTANCE;
    }

    void disposeUpstream() {
        Disposable d = upstream;
        upstream = null;
        if (d != null) {
            d.dispose();
        }
    }

    public void setError(Throwable e, Disposable connection) {
        if (done) {
            RxJavaPlugins.onError(e);
            return;
        }

        queue.offer(connection, NotificationLite.error(e));
        drain();
    }

    public boolean setUpstream(Disposable connection) {
        if (done) {
            return false;
        }

        // Tagged with the current connection so that the switch is applied. Example: with A
        // current, setUpstream(B) queues (A, B); drain disposes A, makes B current and then skips
        // any pair still tagged A.
        queue.offer(currentUpstream, NotificationLite.disposable(connection));
        drain();
        return true;
    }

    public boolean offerNext(T value, Disposable connection) {
        if (done) {
            return false;
        }

        queue.offer(connection, NotificationLite.next(value));
        drain();
        return true;
    }

    void drain() {
        if (wip.getAndIncrement() != 0) {
            return;
        }

        final SpscLinkedArrayQueue<Object> q = queue;
        final Observer<? super T> observer = downstream;

        int missed = 1;
        for (;;) {
            Object o = q.poll();
            if (o == null) {
                // Subtracts the requests handled so far. A non-zero result means more calls
                // arrived meanwhile, so the loop polls again instead of exiting.
                missed = wip.addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            } else {
                // Takes the event that was offered together with the tag in o.
                Object v = q.poll();
                // Pairs tagged with any other connection fall through with no signal, and both of
                // their elements are discarded.
                if (o == currentUpstream) {
                    if (NotificationLite.isDisposable(v)) {
                        Disposable next = NotificationLite.getDisposable(v);
                        currentUpstream.dispose();
                        // After termination the new connection is not adopted; it is disposed
                        // right away.
                        if (!done) {
                            currentUpstream = next;
                            continue;
                        } else {
                            next.dispose();
                            continue;
                        }
                    }
                    if (NotificationLite.isError(v)) {
                        // Clearing drops every queued event so nothing follows the terminal
                        // signal. A second error goes to RxJavaPlugins.onError instead of the
                        // observer.
                        q.clear();

                        disposeUpstream();

                        Throwable ex = NotificationLite.getError(v);
                        if (!done) {
                            done = true;
                            observer.onError(ex);
                        } else {
                            RxJavaPlugins.onError(ex);
                        }
                        continue;
                    }

                    if (NotificationLite.isComplete(v)) {
                        q.clear();

                        disposeUpstream();

                        if (!done) {
                            done = true;
                            observer.onComplete();
                        }
                        continue;
                    }

                    observer.onNext(NotificationLite.getValue(v));
                }
            }
        }
    }

    /**
     * Queues a completion tagged with the given connection. It ends the stream only if that
     * connection is current when drained.
     */
    public void enqueueSubscription(Disposable connection) {
        queue.offer(connection, NotificationLite.complete());
        drain();
    }

    @Override
    public void dispose() {
        // Sets done so later offers are refused. It does not clear the queue or dispose
        // currentUpstream.
        if (!done) {
            done = true;
            disposeUpstream();
        }
    }

    @Override
    public boolean isDisposed() {
        return done;
    }
}

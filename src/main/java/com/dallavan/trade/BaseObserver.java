package com.dallavan.trade;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Empty onSubscribe and onComplete let subclasses implement only onNext and onError. Given a screen's
 * CompositeDisposable, onSubscribe adds each subscription to it, so the screen that clears it when it
 * goes drops the answers still on their way.
 */
public abstract  class BaseObserver<T> implements Observer<T> {
    private final CompositeDisposable disposables;

    public BaseObserver() {
        this(null);
    }

    public BaseObserver(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (disposables != null) {
            disposables.add(d);
        }
    }

    @Override
    public void onComplete() {

    }
}

package com.dallavan.trade;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Empty onSubscribe and onComplete let subclasses implement only onNext and onError.
 */
public abstract  class BaseObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onComplete() {

    }
}

package com.dallavan.trade;

import unnamed.StreamObserver;
import unnamed.SubscriptionHandle;

/**
 * Empty onSubscribe and onComplete let subclasses implement only onNext and onError.
 */
public abstract  class BaseObserver<T> implements StreamObserver<T> {
    @Override
    public void onSubscribe(SubscriptionHandle d) {

    }

    @Override
    public void onComplete() {

    }
}

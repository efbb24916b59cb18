package com.drarevio.emotar.data.rx;

import rx.Observer;

/**
 * Observer of a stream that delivers a single result. Users handle the result in onNext and the
 * failure in onError; completion carries nothing more, so it is ignored.
 */
public abstract class OneshotObserver<T> implements Observer<T> {
    @Override
    public void onCompleted() {
    }
}

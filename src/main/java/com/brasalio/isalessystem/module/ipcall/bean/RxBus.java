package com.brasalio.isalessystem.module.ipcall.bean;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The call's event bus (RxJava 1): the service, the call screen and the call manager post their
 * events here, and each takes the events of the type it asks for.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();

    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObserverable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}

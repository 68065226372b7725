/*
 * Same singleton Observable as the chat class but a separate instance, so its observers receive
 * only updates sent through this class.
 */
package com.project.jjan.eggtalk.util;

import java.util.Observable;

public class KakaoRoomObservable extends Observable {
    private static KakaoRoomObservable instance;

    public static KakaoRoomObservable getInstance() {
        if (instance == null)
            instance = new KakaoRoomObservable();
        return instance;
    }

    public void updateValue(Object data) {
        synchronized (this) {
            setChanged();
            notifyObservers(data);
        }
    }
}

/*
 * Has no fields, so only its class distinguishes it.
 */
package com.eldanor.mobile.event;

/**
 * Stateless event.
 */
public class RateLoadSucceededEvent {

    public RateLoadSucceededEvent() {
    }

}

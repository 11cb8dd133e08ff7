/*
 * Holds nothing and takes no arguments; its class is the whole message.
 */
package com.eldanor.mobile.event;

/**
 * Stateless event.
 */
public class SynchronizeStartedEvent {

    public SynchronizeStartedEvent() {
    }

}

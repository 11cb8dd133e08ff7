/*
 * Empty constructor and no fields; its type alone conveys the meaning.
 */
package com.eldanor.mobile.event;

/**
 * Stateless event.
 */
public class SynchronizeEndedEvent {

    public SynchronizeEndedEvent() {
    }

}

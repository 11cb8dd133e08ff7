/*
 * Has no fields or methods; its class alone carries the meaning.
 */
package com.eldanor.mobile.event;

/**
 * Stateless event.
 */
public class InMotionAgreementSucceededEvent {

    public InMotionAgreementSucceededEvent() {
    }

}

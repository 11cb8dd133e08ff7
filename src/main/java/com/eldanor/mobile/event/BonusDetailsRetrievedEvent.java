/*
 * Wraps one BonusDetails value, set once in the constructor and handed back unchanged by its
 * getter.
 */
package com.eldanor.mobile.event;

import com.eldanor.mobile.BonusDetails;

public class BonusDetailsRetrievedEvent {

    BonusDetails mBonus;

    public BonusDetailsRetrievedEvent(BonusDetails bonusData) {
        mBonus = bonusData;
    }

    /**
     * @return Can be null!
     */
    public BonusDetails getBonusDetails() {
        return mBonus;
    }
}

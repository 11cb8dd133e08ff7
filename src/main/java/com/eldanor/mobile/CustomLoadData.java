/*
 * Read-only holder for a load's descriptive, scheduling and payment-status details plus its list
 * of Payment entries. The fields are protected and have no setters, so only classes in this
 * package or subclasses can fill them, and any field left unset is null. getPayments returns the
 * stored list itself, so changes by callers change this object.
 */
package com.eldanor.mobile;

import java.util.ArrayList;
import java.util.Date;

public class CustomLoadData {
    public Float getRating() {
        return rating;
    }

    public String getBillTo() {
        return billTo;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public String getRouteLine() {
        return routeLine;
    }

    public Date getLoadDate() {
        return loadDate;
    }

    public String getPaymentStatusDescription() {
        return paymentStatusDescription;
    }

    public String getPaymentStatusContactNumber() {
        return paymentStatusContactNumber;
    }

    public ArrayList<Payment> getPayments() {
        return payments;
    }

    protected Float rating;

    protected String billTo;
    protected String unitNumber;
    protected String routeLine;
    protected Date loadDate;
    protected String paymentStatusDescription;
    protected String paymentStatusContactNumber;

    protected ArrayList<Payment> payments;
}

/*
 * Holds one bonus report as Gson builds it from JSON and exposes it to the UI as raw values,
 * display strings and qualification states. It also carries the report between Android components
 * as a Parcelable. Amount getters route Double, Integer and per-mile String fields through
 * formatDollars, formatInteger and formatCents. The State getters collapse Boolean flags or a
 * one-letter code into the State enum. writeToParcel and the private Parcel constructor must
 * handle the same fields in the same order, and CREATOR ties that constructor to unparceling.
 */
package com.eldanor.mobile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class BonusDetails implements Parcelable {

    /**
     * Outcome returned by the State getters; which value a false flag maps to differs per getter,
     * DISQUALIFIED for the requirement flags and NOT_YET_QUALIFIED for the goal flags.
     */
    public static enum State {
        DISQUALIFIED,
        NOT_YET_QUALIFIED,
        QUALIFIED
    }

    /**
     * Three inspection slots, each a label with a matching Obtained flag; labels are returned as
     * received, without formatting.
     */
    protected String inspectionMonth1;

    protected String inspectionMonth2;

    protected String inspectionMonth3;

    /**
     * Boxed types let a missing JSON key stay null; getters that unbox these fields, such as the
     * State and GoalReached getters, throw NullPointerException on a null field.
     */
    protected Boolean inspectionMonth1Obtained;

    protected Boolean inspectionMonth2Obtained;

    protected Boolean inspectionMonth3Obtained;

    protected Boolean noUnreportedDamage;

    protected Boolean noFailedShopInspection;

    /**
     * One-letter code that getInspectionsState turns into a State.
     */
    protected String inspectionsEachMonth;

    protected Boolean noUncommServiceFailure;

    protected Integer performanceMileage;

    protected Integer targetMileageI;

    protected Integer targetMileageII;

    /**
     * Gson reads this field from the JSON key in the annotation instead of the field name;
     * unannotated fields use their own names.
     */
    @SerializedName("targetMileageI_Checked")
    protected Boolean targetMileageIGoalReached;

    @SerializedName("targetMileageII_Checked")
    protected Boolean targetMileageIIGoalReached;

    /**
     * Kept as the text received so formatCents can return it unchanged when it does not parse as a
     * number.
     */
    @SerializedName("targetMileageI_AmtPerMile")
    protected String targetMileageIAmtPerMile;

    @SerializedName("targetMileageII_AmtPerMile")
    protected String targetMileageIIAmtPerMile;

    protected Boolean mileageBonusAchieved;

    /**
     * Dollar amounts stay Doubles and become text only in their getters, through formatDollars.
     */
    protected Double mileageBonusAmount;

    protected Double performanceFuelMPG;

    protected Double targetFuelMPGI;

    protected Double targetFuelMPGII;

    @SerializedName("targetFuelMPGI_Checked")
    protected Boolean targetFuelMPGIGoalReached;

    @SerializedName("targetFuelMPGII_Checked")
    protected Boolean targetFuelMPGIIGoalReached;

    @SerializedName("targetFuelMPGI_AmtPerMile")
    protected String targetFuelMPGIAmtPerMile;

    @SerializedName("targetFuelMPGII_AmtPerMile")
    protected String targetFuelMPGIIAmtPerMile;

    protected Boolean fuelMPGBonusAchieved;

    protected Double fuelMPGBonusAmount;

    @SerializedName("CSAViolations")
    protected Integer csaViolations;

    protected Integer preventableLosses;

    protected Integer safetyTraining;

    @SerializedName("safetyBonus_AmtPerMile")
    protected String safetyBonusAmtPerMile;

    protected Boolean safetyBonusAchieved;

    protected Double safetyBonusAmount;

    protected Double totalPotentialBonus;

    /**
     * The pace values are returned as raw Integers with no formatting.
     */
    protected Integer bonusPacePercent;

    protected Integer bonusPacerOne;

    protected Integer bonusPacerTwo;

    // Getters
    public Integer getCSAViolations() {
        return csaViolations;
    }

    public Boolean getFuelMPGBonusAchieved() {
        return fuelMPGBonusAchieved;
    }

    /**
     * Returns display text rather than the number, and an empty string for a null amount.
     */
    public String getFuelMPGBonusAmount() {
        return formatDollars(fuelMPGBonusAmount);
    }

    public String getInspectionsEachMonth() {
        return inspectionsEachMonth;
    }

    public Boolean getMileageBonusAchieved() {
        return mileageBonusAchieved;
    }

    public String getMileageBonusAmount() {
        return formatDollars(mileageBonusAmount);
    }

    public Double getPerformanceFuelMPG() {
        return performanceFuelMPG;
    }

    public String getPerformanceMileage() {
        return formatInteger(performanceMileage);
    }

    public Integer getPreventableLosses() {
        return preventableLosses;
    }

    public Boolean getSafetyBonusAchieved() {
        return safetyBonusAchieved;
    }

    public String getSafetyBonusAmount() {
        return formatDollars(safetyBonusAmount);
    }

    public Integer getSafetyTraining() {
        return safetyTraining;
    }

    public Double getTargetFuelMPGI() {
        return targetFuelMPGI;
    }

    public Double getTargetFuelMPGII() {
        return targetFuelMPGII;
    }

    public Boolean getTargetFuelMPGIGoalReached() {
        return targetFuelMPGIGoalReached;
    }

    public Boolean getTargetFuelMPGIIGoalReached() {
        return targetFuelMPGIIGoalReached;
    }

    public String getTargetMileageI() {
        return formatInteger(targetMileageI);
    }

    public String getTargetMileageII() {
        return formatInteger(targetMileageII);
    }

    public Boolean getTargetMileageIGoalReached() {
        return targetMileageIGoalReached;
    }

    public Boolean getTargetMileageIIGoalReached() {
        return targetMileageIIGoalReached;
    }

    public String getInspectionMonth1() {
        return inspectionMonth1;
    }

    public String getInspectionMonth2() {
        return inspectionMonth2;
    }

    public String getInspectionMonth3() {
        return inspectionMonth3;
    }

    public Boolean getInspectionMonth1Obtained() {
        return inspectionMonth1Obtained;
    }

    public Boolean getInspectionMonth2Obtained() {
        return inspectionMonth2Obtained;
    }

    public Boolean getInspectionMonth3Obtained() {
        return inspectionMonth3Obtained;
    }

    public Boolean getNoUnreportedDamage() {
        return noUnreportedDamage;
    }

    public Boolean getNoFailedShopInspection() {
        return noFailedShopInspection;
    }

    public Boolean getNoUncommServiceFailure() {
        return noUncommServiceFailure;
    }

    /**
     * Returns the rate in cents via formatCents, e.g. "0.5" becomes 50 followed by the cent sign.
     */
    public String getTargetMileageIAmtPerMile() {
        return formatCents(targetMileageIAmtPerMile);
    }

    public String getTargetMileageIIAmtPerMile() {
        return formatCents(targetMileageIIAmtPerMile);
    }

    public String getTargetFuelMPGIAmtPerMile() {
        return formatCents(targetFuelMPGIAmtPerMile);
    }

    public String getTargetFuelMPGIIAmtPerMile() {
        return formatCents(targetFuelMPGIIAmtPerMile);
    }

    public String getSafetyBonusAmtPerMile() {
        return formatCents(safetyBonusAmtPerMile);
    }

    public String getTotalPotentialBonus() {
        return formatDollars(totalPotentialBonus);
    }

    public Integer getBonusPacePercent() {
        return bonusPacePercent;
    }

    // State Getters
    public State getNoUnreportedDamageState() {
        // Requires a non-null flag; true maps to QUALIFIED and false to DISQUALIFIED, unlike the
        // goal getters, which use NOT_YET_QUALIFIED for false.
        return getNoUnreportedDamage() ? State.QUALIFIED : State.DISQUALIFIED;
    }

    public State getNoFailedShopInspectionState() {
        return getNoFailedShopInspection() ? State.QUALIFIED : State.DISQUALIFIED;
    }

    public State getNoUncommServiceFailureState() {
        return getNoUncommServiceFailure() ? State.QUALIFIED : State.DISQUALIFIED;
    }

    public State getMileageState() {
        return (!getTargetMileageIGoalReached() && !getTargetMileageIIGoalReached()) ? State.NOT_YET_QUALIFIED : State.QUALIFIED;
    }

    public State getMileageIState() {
        return getTargetMileageIGoalReached() ? State.QUALIFIED : State.NOT_YET_QUALIFIED;
    }

    public State getMileageIIState() {
        return getTargetMileageIIGoalReached() ? State.QUALIFIED : State.NOT_YET_QUALIFIED;
    }

    public State getMPGState() {
        // Same rule for the two fuel MPG tiers: one reached tier is enough for QUALIFIED.
        return (!getTargetFuelMPGIGoalReached() && !getTargetFuelMPGIIGoalReached()) ? State.NOT_YET_QUALIFIED : State.QUALIFIED;
    }

    public State getMPGIState() {
        return getTargetFuelMPGIGoalReached() ? State.QUALIFIED : State.NOT_YET_QUALIFIED;
    }

    public State getMPGIIState() {
        return getTargetFuelMPGIIGoalReached() ? State.QUALIFIED : State.NOT_YET_QUALIFIED;
    }

    public State getSafetyState() {
        return getSafetyBonusAchieved() ? State.QUALIFIED : State.NOT_YET_QUALIFIED;
    }

    /**
     * Compares the code with Y, R and G in that order; a null code throws NullPointerException
     * from equals, and any other string, lowercase letters included, yields a null State.
     */
    public State getInspectionsState() {
        // Y = yellow, R = red, G = green
        return inspectionsEachMonth.equals("Y") ? State.NOT_YET_QUALIFIED : (inspectionsEachMonth.equals("R") ? State.DISQUALIFIED : (inspectionsEachMonth.equals("G") ? State.QUALIFIED : null));
    }

    /**
     * Unboxes the count, so null throws NullPointerException; only exactly zero meets the goal.
     */
    public boolean getCSAViolationsGoalReached() {
        return getCSAViolations() == 0;
    }

    /**
     * Two or more trainings meet the goal, e.g. 1 fails while 2 or 3 pass.
     */
    public boolean getSafetyTrainingGoalReached() {
        return getSafetyTraining() >= 2;
    }

    public boolean getPreventableLossesGoalReached() {
        return getPreventableLosses() == 0;
    }

    public Integer getBonusPacerOne() {
        return bonusPacerOne;
    }

    public Integer getBonusPacerTwo() {
        return bonusPacerTwo;
    }

    // Support methods
    protected String formatCents(String amount) {

        // Multiplies the parsed dollar value by 100 and treats results within 0.00001 of a whole
        // number as whole. For example "0.07" gives 7.000000000000001, which still prints as 7
        // with the cent sign, while "0.125" prints as 12.5 with it.
        try {
            // A null amount makes parseDouble throw NullPointerException and non-numeric text
            // NumberFormatException; both are caught, and the method returns its argument
            // unchanged, null included.
            Double cents = Double.parseDouble(amount);

            // Convert to cents
            cents = cents * 100;

            // check for any fractional values
            if (Math.abs(cents - Math.rint(cents)) < 0.00001) {
                // show it without a decimal point
                amount = String.format("%d\u00A2", Math.round(cents));
            } else {
                // show it with the decimal point
                amount = String.format("%s\u00A2", cents);
            }
        } catch (Exception e) {
            // maybe this isn't a number at all; keep the original text
            e.printStackTrace();
        }

        return amount;
    }

    /**
     * Formats with grouping and exactly two decimals, e.g. 1234.5 gives $1,234.50; separators
     * follow the default locale, and rounding uses DecimalFormat's default half-even mode.
     */
    protected String formatDollars(final Double amount) {
        if (amount == null) {
            return "";
        }
        DecimalFormat formatter = new DecimalFormat("$#,##0.00");
        return formatter.format(amount);
    }

    /**
     * Grouping follows the device's default locale, so 12345 may show as 12,345 in one locale and
     * differently in another.
     */
    protected String formatInteger(final Integer amount) {
        if (amount == null) {
            return "";
        }
        return NumberFormat.getIntegerInstance().format(amount);
    }

    // Parcelable Methods
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Fields go out in a fixed order that the Parcel constructor reads back one for one, and
     * changing a field here without the same change there shifts every later value. Strings use
     * writeString; boxed numbers and flags use writeValue, which records the type and keeps nulls.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.inspectionMonth1);
        dest.writeString(this.inspectionMonth2);
        dest.writeString(this.inspectionMonth3);
        dest.writeValue(this.inspectionMonth1Obtained);
        dest.writeValue(this.inspectionMonth2Obtained);
        dest.writeValue(this.inspectionMonth3Obtained);
        dest.writeValue(this.noUnreportedDamage);
        dest.writeValue(this.noFailedShopInspection);
        dest.writeString(this.inspectionsEachMonth);
        dest.writeValue(this.noUncommServiceFailure);
        dest.writeValue(this.performanceMileage);
        dest.writeValue(this.targetMileageI);
        dest.writeValue(this.targetMileageII);
        dest.writeValue(this.targetMileageIGoalReached);
        dest.writeValue(this.targetMileageIIGoalReached);
        dest.writeString(this.targetMileageIAmtPerMile);
        dest.writeString(this.targetMileageIIAmtPerMile);
        dest.writeValue(this.mileageBonusAchieved);
        dest.writeValue(this.mileageBonusAmount);
        dest.writeValue(this.performanceFuelMPG);
        dest.writeValue(this.targetFuelMPGI);
        dest.writeValue(this.targetFuelMPGII);
        dest.writeValue(this.targetFuelMPGIGoalReached);
        dest.writeValue(this.targetFuelMPGIIGoalReached);
        dest.writeString(this.targetFuelMPGIAmtPerMile);
        dest.writeString(this.targetFuelMPGIIAmtPerMile);
        dest.writeValue(this.fuelMPGBonusAchieved);
        dest.writeValue(this.fuelMPGBonusAmount);
        dest.writeValue(this.csaViolations);
        dest.writeValue(this.preventableLosses);
        dest.writeValue(this.safetyTraining);
        dest.writeString(this.safetyBonusAmtPerMile);
        dest.writeValue(this.safetyBonusAchieved);
        dest.writeValue(this.safetyBonusAmount);
        dest.writeValue(this.totalPotentialBonus);
        dest.writeValue(this.bonusPacePercent);
        dest.writeValue(this.bonusPacerOne);
        dest.writeValue(this.bonusPacerTwo);
    }

    /**
     * Public no-argument constructor; Gson uses one like this when building an instance from JSON.
     */
    public BonusDetails() {
        super();
    }

    /**
     * Each readValue is cast to the boxed type written at the same position, so an order mismatch
     * with writeToParcel throws ClassCastException or puts values into the wrong fields.
     */
    private BonusDetails(Parcel in) {
        super();

        this.inspectionMonth1 = in.readString();
        this.inspectionMonth2 = in.readString();
        this.inspectionMonth3 = in.readString();
        this.inspectionMonth1Obtained = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.inspectionMonth2Obtained = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.inspectionMonth3Obtained = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.noUnreportedDamage = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.noFailedShopInspection = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.inspectionsEachMonth = in.readString();
        this.noUncommServiceFailure = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.performanceMileage = (Integer) in.readValue(Integer.class.getClassLoader());
        this.targetMileageI = (Integer) in.readValue(Integer.class.getClassLoader());
        this.targetMileageII = (Integer) in.readValue(Integer.class.getClassLoader());
        this.targetMileageIGoalReached = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.targetMileageIIGoalReached = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.targetMileageIAmtPerMile = in.readString();
        this.targetMileageIIAmtPerMile = in.readString();
        this.mileageBonusAchieved = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.mileageBonusAmount = (Double) in.readValue(Double.class.getClassLoader());
        this.performanceFuelMPG = (Double) in.readValue(Double.class.getClassLoader());
        this.targetFuelMPGI = (Double) in.readValue(Double.class.getClassLoader());
        this.targetFuelMPGII = (Double) in.readValue(Double.class.getClassLoader());
        this.targetFuelMPGIGoalReached = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.targetFuelMPGIIGoalReached = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.targetFuelMPGIAmtPerMile = in.readString();
        this.targetFuelMPGIIAmtPerMile = in.readString();
        this.fuelMPGBonusAchieved = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.fuelMPGBonusAmount = (Double) in.readValue(Double.class.getClassLoader());
        this.csaViolations = (Integer) in.readValue(Integer.class.getClassLoader());
        this.preventableLosses = (Integer) in.readValue(Integer.class.getClassLoader());
        this.safetyTraining = (Integer) in.readValue(Integer.class.getClassLoader());
        this.safetyBonusAmtPerMile = in.readString();
        this.safetyBonusAchieved = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.safetyBonusAmount = (Double) in.readValue(Double.class.getClassLoader());
        this.totalPotentialBonus = (Double) in.readValue(Double.class.getClassLoader());
        this.bonusPacePercent = (Integer) in.readValue(Integer.class.getClassLoader());
        this.bonusPacerOne = (Integer) in.readValue(Integer.class.getClassLoader());
        this.bonusPacerTwo = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android calls createFromParcel to rebuild an instance; newArray only allocates an empty
     * array of the requested size.
     */
    public static Parcelable.Creator<BonusDetails> CREATOR = new Parcelable.Creator<BonusDetails>() {
        @Override
        public BonusDetails createFromParcel(Parcel source) {
            return new BonusDetails(source);
        }

        @Override
        public BonusDetails[] newArray(int size) {
            return new BonusDetails[size];
        }
    };

}

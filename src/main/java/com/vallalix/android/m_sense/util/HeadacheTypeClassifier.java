/*
 * Sorts one recorded headache into a type from its sub-answers and its duration. classify checks
 * that the quantity belongs to the headache factor, turns each answer into a YES/NO/UNSET or
 * pain-band value, and derives the duration in hours and the user's age. It then hands all of
 * these to classifyType. classifyType scores three criteria (duration, pain character and
 * associated symptoms), each as migraine, TTH, both or neither, and returns a definite type when
 * one diagnosis meets all three. With two of three met it may return a probable type, and before
 * any scoring it can return NO_HEADACHE or DATA_MISSING.
 */
package com.vallalix.android.m_sense.util;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.exception.FactorMismatchException;

import org.joda.time.LocalDate;
import org.joda.time.Minutes;

/**
 * Classify headaches into subtypes based on answers for the specific parts
 */
public class HeadacheTypeClassifier
{
    private static final String TAG = HeadacheTypeClassifier.class.getSimpleName();

    /**
     * Headaches with less duration do not fulfil the TTH duration criterion
     */
    public static float MIN_DURATION_HOURS = 0.5f;
    /**
     * This equals 1 week
     */
    public static int MAX_DURATION_HOURS = 24 * 7;
    /**
     * At least 2 hours if the patient is under 18 years.
     *
     * @see #MIN_TYPICAL_DURATION_HOURS
     */
    public static int MIN_SHORT_DURATION_HOURS = 2;
    /**
     * A headache lasting between MIN_TYPICAL_DURATION_HOURS and MAX_TYPICAL_DURATION_HOURS is enough, regardless of age
     */
    public static int MIN_TYPICAL_DURATION_HOURS = 4;
    /**
     * Inclusive upper bound of the typical duration range; 72 hours is three days.
     */
    public static int MAX_TYPICAL_DURATION_HOURS = 72;

    public static Headache.Type classify(FactorQty headacheQty)
    {
        // Rejects a quantity of any other factor, because the sub-answers below are looked up as
        // parts of the headache factor.
        if (headacheQty.getFactorId() != FactorManager.getInstance().getHeadache().getLocalId()) {
            throw new FactorMismatchException(FactorManager.getInstance().getHeadache(), headacheQty);
        }

        Headache headache = FactorManager.getInstance().getHeadache();

        // Sub-answers are read against this record; any that still reports isNew is treated as
        // unanswered in the conversions below.
        FactorQty painIntensity = headache.getOrCreateQuantity(headacheQty, headache.getPainIntensity());
        FactorQty pulsatingPain = headache.getOrCreateQuantity(headacheQty, headache.getPulsatingPain());
        FactorQty location = headache.getOrCreateQuantity(headacheQty, headache.getLocation());
        FactorQty increase = headache.getOrCreateQuantity(headacheQty, headache.getPainIncreaseWhenActive());
        FactorQty nausea = headache.getOrCreateQuantity(headacheQty, headache.getNausea());
        FactorQty vomiting = headache.getOrCreateQuantity(headacheQty, headache.getVomiting());
        FactorQty lightSens = headache.getOrCreateQuantity(headacheQty, headache.getSensitivityLight());
        FactorQty noiseSens = headache.getOrCreateQuantity(headacheQty, headache.getSensitivityNoise());
        FactorQty aura = headache.getOrCreateQuantity(headacheQty, headache.getMigraineAura());
        FactorQty medications = headache.getOrCreateQuantity(headacheQty, headache.getPainMedicationTaken());

        PainIntensityValue painIntensityValue = toPainIntensity(painIntensity);
        YesNoValue pulsatingYesNoValue = toYesNo(pulsatingPain);
        YesNoValue locationYesNoValue = toYesNo(location);
        YesNoValue increaseYesNoVlaue = toYesNo(increase);
        YesNoValue nauseaYesNoVlaue = toYesNo(nausea);
        YesNoValue vomitingYesNoVlaue = toYesNo(vomiting);
        YesNoValue lightSensYesNoVlaue = toYesNo(lightSens);
        YesNoValue noiseSensYesNoVlaue = toYesNo(noiseSens);
        YesNoValue auraYesNoVlaue = toYesNo(aura);
        YesNoValue medicationsReceivedVlaue = toYesNo(medications);

        float duration = Float.NaN;

        // Only a multi-day quantity gets a duration; for any other the duration stays NaN and
        // classifyType returns DATA_MISSING. Minutes are divided by 60 as floats, so 90 minutes
        // gives 1.5 hours.
        if (headacheQty.isMultiDay()) {
            duration = (float) (Minutes.minutesBetween(headacheQty.getBegin(), headacheQty.getEnd()).getMinutes() / 60f);
        }

        LocalDate nowDate = LocalDate.now(MsenseApplication.getAppTimeZone());
        // Age uses calendar years only. A user born 17 years before the current year counts as 17
        // all year, whatever the birthday, which matters for the under-18 duration rule.
        int age = nowDate.getYear() - User.getInstance().getYearOfBirth();

        return classifyType(duration, painIntensityValue, pulsatingYesNoValue, locationYesNoValue,
                            increaseYesNoVlaue, nauseaYesNoVlaue, vomitingYesNoVlaue, lightSensYesNoVlaue,
                            noiseSensYesNoVlaue, auraYesNoVlaue, medicationsReceivedVlaue, age
                            );
    }

    private static Headache.Type classifyType(float durationHours, PainIntensityValue painIntensity, YesNoValue pulsating, YesNoValue location, YesNoValue increase, YesNoValue nausea, YesNoValue vomiting, YesNoValue lightSens, YesNoValue noiseSens, YesNoValue aura, YesNoValue medicationsReceived, int age)
    {
        // Any unanswered item or a missing duration marks the data as incomplete, but this flag is
        // only consulted after the no-pain and aura checks.
        final boolean missingData = (painIntensity.isUnset() || pulsating.isUnset() || location.isUnset() || increase.isUnset() || nausea.isUnset() || vomiting.isUnset() || lightSens.isUnset() || noiseSens.isUnset() || aura.isUnset() || medicationsReceived.isUnset()
                || Float.isNaN(durationHours));

        Headache.Type type;

        // The order of these checks matters. A missing duration wins over everything, and zero
        // pain with aura answered NO gives NO_HEADACHE. Aura YES gives MIGRAINE even when other
        // answers are unset. Zero pain with aura left UNSET skips NO_HEADACHE and ends in
        // DATA_MISSING.
        if (Float.isNaN(durationHours)) {
            type = Headache.Type.DATA_MISSING;
        } else if (painIntensity == PainIntensityValue.NONE && aura.isNo()) {
            // Always check if headache seems implausible, never classify it if there is no pain involved
            type = Headache.Type.NO_HEADACHE;
        } else if (aura.isYes()) {
            type = Headache.Type.MIGRAINE;
        } else if (missingData) {
            type = Headache.Type.DATA_MISSING;
        } else {
            // duration criterion
            CriterionResult durationResult = evaluateDuration(durationHours, medicationsReceived, age);
            // pain characteristics criterion
            CriterionResult painResult = evaluatePain(painIntensity, pulsating, location, increase);
            // associated symptoms criterion
            CriterionResult associatedResult = evaluateAssociated(nausea, vomiting, lightSens, noiseSens);

            // A criterion counts for migraine if it is MIGRAINE or MIGRAINE_OR_TTH, and likewise
            // for TTH. The associated criterion is always exactly MIGRAINE or TTH, so the two
            // counts can never both be 3.
            final int migraineCriteria = countMigraineCriteria(durationResult, painResult, associatedResult);
            final int tthCriteria = countTthCriteria(durationResult, painResult, associatedResult);

            if (migraineCriteria == 3) {
                type = Headache.Type.MIGRAINE;
            } else if (tthCriteria == 3) {
                type = Headache.Type.TTH;
            } else {
                boolean probablyMigraine = false;

                // With exactly two migraine criteria met, exactly one criterion missed. A missed
                // duration or associated criterion makes migraine probable. A missed pain
                // criterion does so only with exactly one migraine pain point, since phint is 1
                // plus the points and a failed criterion has fewer than 2. Example: severe pain
                // with no other pain feature gives 1 point, phint 2, probable.
                if (migraineCriteria == 2) {
                    if (!(durationResult.isMigraine() || durationResult.isMigraineOrTth())) {
                        probablyMigraine = true;
                    }

                    if (!(painResult.isMigraine() || painResult.isMigraineOrTth())) {
                        final int phint = 1 + countMigrainePainPoints(painIntensity, pulsating, location, increase);

                        if (phint == 2) {
                            probablyMigraine = true;
                        }
                    }

                    if (!(associatedResult.isMigraine() || associatedResult.isMigraineOrTth())) {
                        probablyMigraine = true;
                    }
                }

                boolean probablyTth = false;

                // Mirrors the migraine case. Example: pain that is mild but pulsating, with
                // location and increase answered YES, scores one TTH point, so phint is 2 and TTH
                // becomes probable.
                if (tthCriteria == 2) {
                    if (!(durationResult.isTth() || durationResult.isMigraineOrTth())) {
                        probablyTth = true;
                    }
                    if (!(painResult.isTth() || painResult.isMigraineOrTth())) {
                        final int phint = 1 + countTthPainPoints(painIntensity, pulsating, location, increase);

                        if (phint == 2) {
                            probablyTth = true;
                        }
                    }
                    // Associated symptoms missed TTH because of nausea, vomiting, or both light
                    // and noise sensitivity. It still counts as probable unless nausea or vomiting
                    // occurs together with both sensitivities; for instance, nausea with only
                    // light sensitivity stays probable.
                    if (!(associatedResult.isTth() || associatedResult.isMigraineOrTth())) {
                        // check the tth rule
                        boolean lightAndNausea2 = nausea.isYes() || vomiting.isYes();
                        lightAndNausea2 = lightAndNausea2 && lightSens.isYes() && noiseSens.isYes();
                        if (!lightAndNausea2) {
                            probablyTth = true;
                        }
                    }
                }

                // When both diagnoses reach two criteria, both flags can be set, giving the
                // combined probable type; with neither flag set the headache is not classifiable.
                if (probablyMigraine && probablyTth) {
                    type = Headache.Type.MIGRAINE_AND_TTH_PROBABLE;
                } else if (probablyMigraine) {
                    type = Headache.Type.MIGRAINE_PROBABLE;
                } else if (probablyTth) {
                    type = Headache.Type.TTH_PROBABLE;
                } else {
                    type = Headache.Type.NOT_CLASSIFIABLE;
                }
            }
        }

        return type;
    }

    /**
     * Treats MIGRAINE_OR_TTH as a fit, so the result ranges from 0 to 3.
     */
    private static int countMigraineCriteria(CriterionResult durationResult, CriterionResult painResult, CriterionResult associatedResult)
    {
        int migraineCriteria = 0;
        if (durationResult.isMigraine() || durationResult.isMigraineOrTth()) {
            migraineCriteria++;
        }
        if (painResult.isMigraine() || painResult.isMigraineOrTth()) {
            migraineCriteria++;
        }
        if (associatedResult.isMigraine() || associatedResult.isMigraineOrTth()) {
            migraineCriteria++;
        }
        return migraineCriteria;
    }

    /**
     * Same counting as for migraine, on the TTH side.
     */
    private static int countTthCriteria(CriterionResult durationResult, CriterionResult painResult, CriterionResult associatedResult)
    {
        int tthCriteria = 0;
        if (durationResult.isTth() || durationResult.isMigraineOrTth()) {
            tthCriteria++;
        }
        if (painResult.isTth() || painResult.isMigraineOrTth()) {
            tthCriteria++;
        }
        if (associatedResult.isTth() || associatedResult.isMigraineOrTth()) {
            tthCriteria++;
        }
        return tthCriteria;
    }

    /**
     * Migraine fits from 4 to 72 hours inclusive. Below 4 hours it also fits from 2 hours for
     * users under 18, or at any length when pain medication was taken. TTH fits from 0.5 hours up
     * to, but excluding, 168 hours. Examples: 3 hours, age 30, no medication gives TTH; 100 hours
     * gives TTH; 10 hours gives MIGRAINE_OR_TTH.
     */
    static CriterionResult evaluateDuration(float durationHours, YesNoValue medicationReceived, int age)
    {
        // Evaluate migraine criteria
        boolean migraine = false;
        if (MIN_TYPICAL_DURATION_HOURS <= durationHours && durationHours <= MAX_TYPICAL_DURATION_HOURS) {
            migraine = true;
        } else {
            // Min 2 hours for juveniles
            // The range of "un-typical" durations is between 2 hours and 4 hours
            if (MIN_SHORT_DURATION_HOURS <= durationHours && durationHours <= MIN_TYPICAL_DURATION_HOURS) {
                if (age < 18) {
                    migraine = true;
                }
            }

            // Alternatively, it the duration is lower than 4 hours, medication has to be taken
            if (medicationReceived.isYes() && durationHours <= MIN_TYPICAL_DURATION_HOURS) {
                migraine = true;
            }
        }

        // Evaluate tth criteria (30 minutes - 7 days)
        boolean tth = false;
        if (MIN_DURATION_HOURS <= durationHours && durationHours < MAX_DURATION_HOURS) {
            tth = true;
        }

        return combineResults(migraine, tth);
    }

    /**
     * Each side needs at least 2 of its 4 pain points, and moderate pain scores for both sides.
     * Example: moderate pain that is pulsating, with location and increase answered NO, gives
     * migraine 2 and TTH 3, hence MIGRAINE_OR_TTH.
     */
    static CriterionResult evaluatePain(PainIntensityValue pain, YesNoValue pulsating, YesNoValue location, YesNoValue increase)
    {
        final int migrainePainPoints = countMigrainePainPoints(pain, pulsating, location, increase);
        final int tthPainPoints = countTthPainPoints(pain, pulsating, location, increase);
        return combineResults(migrainePainPoints >= 2, tthPainPoints >= 2);
    }

    /**
     * Scores a point for mild or moderate pain and one for each answer of NO; UNSET answers score
     * nothing.
     */
    private static int countTthPainPoints(PainIntensityValue pain, YesNoValue pulsating, YesNoValue location, YesNoValue increase)
    {
        int points = 0;
        if ((pain == PainIntensityValue.MILD || pain == PainIntensityValue.MODERATE)) {
            points++;
        }
        if (pulsating.isNo()) {
            points++;
        }
        if (location.isNo()) {
            points++;
        }
        if (increase.isNo()) {
            points++;
        }
        return points;
    }

    /**
     * Scores a point for moderate or severe pain and one for each answer of YES.
     */
    private static int countMigrainePainPoints(PainIntensityValue pain, YesNoValue pulsating, YesNoValue location, YesNoValue increase)
    {
        int points = 0;
        if (pain == PainIntensityValue.MODERATE || pain == PainIntensityValue.SEVERE) {
            points++;
        }
        if (pulsating.isYes()) {
            points++;
        }
        if (location.isYes()) {
            points++;
        }
        if (increase.isYes()) {
            points++;
        }
        return points;
    }

    /**
     * Returns only TTH or MIGRAINE, never both. An UNSET answer counts like NO here, since only
     * YES is tested.
     */
    static CriterionResult evaluateAssociated(YesNoValue nausea, YesNoValue vomiting, YesNoValue lightSens, YesNoValue noiseSens)
    {
        // TTH only without nausea and vomiting and without both light and noise sensitivity
        boolean tth = !nausea.isYes() && !vomiting.isYes() && !(lightSens.isYes() && noiseSens.isYes());

        return tth ? CriterionResult.TTH : CriterionResult.MIGRAINE;
    }

    /**
     * Merges the two fits into one result, with OTHER when neither fits.
     */
    static CriterionResult combineResults(boolean migraine, boolean tth)
    {
        if (migraine && tth) {
            return CriterionResult.MIGRAINE_OR_TTH;
        } else if (migraine) {
            return CriterionResult.MIGRAINE;
        } else if (tth) {
            return CriterionResult.TTH;
        }
        return CriterionResult.OTHER;
    }

    /**
     * A quantity reporting isNew counts as unanswered. A stored value must be exactly 0 for NO or
     * 1 for YES; anything else throws.
     */
    private static YesNoValue toYesNo(FactorQty factorQty)
    {
        YesNoValue yesNoValue;
        if (factorQty.isNew()) {
            yesNoValue = YesNoValue.UNSET;
        } else {
            if (factorQty.getValue() == 0) {
                yesNoValue = YesNoValue.NO;
            } else if (factorQty.getValue() == 1) {
                yesNoValue = YesNoValue.YES;
            } else {
                throw new IllegalStateException("Value must be either 0 or 1, got " + (factorQty.getValue() == null ? "null" : factorQty.getValue().toString()));
            }
        }
        return yesNoValue;
    }

    private static PainIntensityValue toPainIntensity(FactorQty painIntensity)
    {
        PainIntensityValue painIntensityValue;
        if (painIntensity.isNew()) {
            painIntensityValue = PainIntensityValue.UNSET;
        } else {
            painIntensityValue = painIntensityOf(painIntensity.getValue());
        }

        return painIntensityValue;
    }

    /**
     * Bands a 0 to 10 score: 0 is NONE, 1-2 MILD, 3-6 MODERATE, 7-10 SEVERE. Values outside these
     * bands, including fractions between them such as 2.5, throw IllegalStateException.
     */
    public static PainIntensityValue painIntensityOf(Double value)
    {
        PainIntensityValue intensityValue;
        if (value == 0D) {
            intensityValue = PainIntensityValue.NONE;
        } else if (1 <= value && value <= 2) {
            intensityValue = PainIntensityValue.MILD;
        } else if (3 <= value && value <= 6) {
            intensityValue = PainIntensityValue.MODERATE;
        } else if (7 <= value && value <= 10) {
            intensityValue = PainIntensityValue.SEVERE;
        } else {
            throw new IllegalStateException("Value must be between 0 and 10, got " + (value == null ? "null" : value.toString()));
        }
        return intensityValue;
    }

    public enum PainIntensityValue
    {
        NONE, MILD, MODERATE, SEVERE, UNSET;

        boolean isUnset()
        {
            return this == UNSET;
        }
    }

    public enum YesNoValue
    {
        YES, NO, UNSET;

        boolean isYes()
        {
            return this == YES;
        }

        boolean isNo()
        {
            return this == NO;
        }

        boolean isUnset()
        {
            return this == UNSET;
        }
    }

    /**
     * Outcome of one criterion. The helpers each test a single constant, so MIGRAINE_OR_TTH is
     * neither isMigraine nor isTth.
     */
    private static enum CriterionResult
    {
        MIGRAINE, TTH, MIGRAINE_OR_TTH, UNDECIDED, DATA_MISSING, OTHER, NO_HEADACHE;

        public boolean isMigraineOrTth()
        {
            return this == MIGRAINE_OR_TTH;
        }

        public boolean isMigraine()
        {
            return this == MIGRAINE;
        }

        public boolean isTth()
        {
            return this == TTH;
        }
    }
}

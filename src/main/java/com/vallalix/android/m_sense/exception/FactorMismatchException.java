/*
 * Unchecked exception for a FactorQty handed to a factor it does not belong to, naming both in its
 * message.
 */
package com.vallalix.android.m_sense.exception;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;

public class FactorMismatchException extends RuntimeException {
    public FactorMismatchException(ModelEntry factor, FactorQty factorQty) {
        super("FactorQty " + factorQty + "does not belong to factor " + factor.getName());
    }
}

/*
 * Holds the array of character sequences that SequenceArrayConverter joins into one database
 * string.
 */
package com.vallalix.android.m_sense.data.model;

import java.util.Random;

@Deprecated
public class SequenceArrayHolder {
    private CharSequence[] sequences;
    private static Random random = new Random();

    public CharSequence[] getSequences() {
        return sequences;
    }
}

/*
 * A DBFlow type converter that stores a SequenceArrayHolder in one database string by joining its
 * sequences, and maps a null holder to null.
 */
package com.vallalix.android.m_sense.data.model;

import com.raizlabs.android.dbflow.converter.TypeConverter;

@Deprecated
public class SequenceArrayConverter extends TypeConverter<String,SequenceArrayHolder> {
    @Override
    public String getDBValue(SequenceArrayHolder holder) {
        if (holder == null) {
            return null;
        } else {
            return join(holder.getSequences());
        }
    }

    // Joins the sequences using the private use code point U+E000 as separator
    private String join(CharSequence[] sequences) {
        // The array must not be empty: the first sequence seeds the builder and each later one
        // gets the separator in front, so a and b become a, U+E000, b.
        StringBuilder sb = new StringBuilder(sequences[0]);
        for (int i = 1; i < sequences.length; ++i) {
            sb.append('\ue000').append(sequences[i]);
        }
        return sb.toString();
    }
}

/*
 * Wraps a dotted numeric version string, rejecting null or malformed text at construction, and
 * orders versions part by part as integers. compareTo, equals and hashCode all follow
 * compareVersion, so "1.0" and "1" are equal and hash alike.
 */
package com.vallalix.android.m_sense.util;

public class Version implements Comparable<Object> {

    private String version;

    @Override
    public int compareTo(Object another) {
        // An argument that is not a Version fails this cast with a ClassCastException.
        return compareVersion((Version) another);
    }

    public final String getVersion() {
        return version;
    }

    /**
     * Creates a new version object.
     * @param version version string
     */
    public Version(String version) {
        if(version == null)
            throw new IllegalArgumentException("Version can not be null");
        if(!version.matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid version format");
        this.version = version;
    }

    public int compareVersion(Version that) {
        int result = 0;
        if (that == null) {
            result = 1;
        } else {
            String[] thisParts = this.getVersion().split("\\.");
            String[] thatParts = that.getVersion().split("\\.");
            // Missing parts count as zero and the first differing part decides: "1.10" against
            // "1.9" gives 1 because 10 > 9, while "1.0" against "1" gives 0. A null argument ranks
            // below any version.
            int length = Math.max(thisParts.length, thatParts.length);
            for (int i = 0; i < length; i++) {
                int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
                int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;
                if (thisPart < thatPart) {
                    result = -1;
                    break;
                } else if (thisPart > thatPart) {
                    result = 1;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) return true;
        if (that == null) return false;
        if (getClass() != that.getClass()) return false;
        // Equal versions may differ in text ("1.0" vs "1"), so hashCode works on the parsed
        // parts to stay consistent with this method.
        return compareVersion((Version) that) == 0;
    }

    @Override
    public int hashCode() {
        // Parts are read as compareVersion reads them, and trailing zero parts are left out.
        String[] parts = version.split("\\.");
        int end = parts.length;
        while (end > 0 && Integer.parseInt(parts[end - 1]) == 0) end--;
        int hash = 1;
        for (int i = 0; i < end; i++) {
            hash = 31 * hash + Integer.parseInt(parts[i]);
        }
        return hash;
    }

}

/*
 * Adds nothing to MsenseApplication; inherits its startup, tracking and day handling unchanged.
 */
package com.vallalix.android.m_sense;

import android.annotation.SuppressLint;

@SuppressLint("Registered")
public class MsenseAppVariant extends MsenseApplication {
}

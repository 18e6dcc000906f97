/*
 * Callbacks for MsenseYesNoSelector, one for each click on its yes or no row.
 */
package com.vallalix.android.m_sense.ui.selector;

public abstract class YesNoListener {
    public abstract void onYes();
    public abstract void onNo();
}

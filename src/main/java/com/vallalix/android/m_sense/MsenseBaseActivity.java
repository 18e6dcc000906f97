/*
 * Adds nothing of its own; activities extending it inherit the support-chat opener.
 */
package com.vallalix.android.m_sense;

import android.annotation.SuppressLint;

@SuppressLint("Registered")
public class MsenseBaseActivity extends SupportChatActivity {

}

/*
 * Gives subclassed activities openSupportChat, which opens the chat library's conversation screen
 * from the current activity.
 */
package com.vallalix.android.m_sense;

import android.annotation.SuppressLint;
import android.support.v7.app.AppCompatActivity;

import io.smooch.ui.ConversationActivity;

@SuppressLint("Registered")
public class SupportChatActivity extends AppCompatActivity {

    public void openSupportChat() {
        ConversationActivity.show(this);
    }
}

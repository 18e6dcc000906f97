// Stands in for the Smooch support chat SDK (not served by any registry).
package io.smooch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A plain screen that opens in place of the conversation with the support team.
 */
public class ConversationActivity extends Activity {

    public static void show(Context context) {
        context.startActivity(new Intent(context, ConversationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView conversation = new TextView(this);
        conversation.setText("Support-Chat");
        setContentView(conversation);
        setTitle("Support-Chat");
    }
}

/*
 * Shows the sub conversation list layout, with no logic beyond inflating it.
 */
package com.drarilia.lingtong;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class SubConversationListActivtiy extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_conversation_list_activtiy);

    }
}

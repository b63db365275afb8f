// Stand-in for Plaid Link's own screen (com.plaid.link:sdk-core, not served here): Plaid's sandbox
// bank with its two accounts. Picking one answers the public token "public-sandbox-<account>" (the
// bank's server exchanges it for that account); Exit, back, or a missing link token answer no token.
package com.plaid.link;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LinkActivity extends Activity {
    static final String EXTRA_LINK_TOKEN = "link_token";
    static final String EXTRA_PUBLIC_TOKEN = "public_token";

    /** tag (account id) and text of the sandbox bank's accounts */
    private static final String[][] ACCOUNTS = {
            {"plaidChecking", "Plaid Checking ••0000"},
            {"plaidSaving", "Plaid Saving ••1111"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String linkToken = getIntent().getStringExtra(EXTRA_LINK_TOKEN);
        if (linkToken == null || !linkToken.startsWith("link-")) {
            finish();
            return;
        }
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        TextView bank = new TextView(this);
        bank.setText("First Platypus Bank");
        bank.setTag("plaidInstitution");
        screen.addView(bank);
        for (String[] account : ACCOUNTS) {
            Button pick = new Button(this);
            pick.setText(account[1]);
            pick.setTag(account[0]);
            pick.setOnClickListener(v -> {
                setResult(RESULT_OK, getIntent().putExtra(EXTRA_PUBLIC_TOKEN, "public-sandbox-" + account[0]));
                finish();
            });
            screen.addView(pick);
        }
        Button exit = new Button(this);
        exit.setText("Exit");
        exit.setTag("plaidExit");
        exit.setOnClickListener(v -> finish());
        screen.addView(exit);
        setContentView(screen);
    }
}

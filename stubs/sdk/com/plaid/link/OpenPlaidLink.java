// Stand-in for Plaid Link's OpenPlaidLink (com.plaid.link:sdk-core, not served here; the real one
// opens Plaid's own screens, which talk to Plaid): the activity result contract that opens
// LinkActivity with the link token and answers a LinkSuccess or a LinkExit.
package com.plaid.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.plaid.link.configuration.LinkTokenConfiguration;
import com.plaid.link.result.LinkExit;
import com.plaid.link.result.LinkResult;
import com.plaid.link.result.LinkSuccess;

public class OpenPlaidLink extends ActivityResultContract<LinkTokenConfiguration, LinkResult> {

    @Override
    public Intent createIntent(Context context, LinkTokenConfiguration configuration) {
        return new Intent(context, LinkActivity.class).putExtra(LinkActivity.EXTRA_LINK_TOKEN, configuration.getToken());
    }

    @Override
    public LinkResult parseResult(int resultCode, Intent intent) {
        String publicToken = intent == null ? null : intent.getStringExtra(LinkActivity.EXTRA_PUBLIC_TOKEN);
        return resultCode == Activity.RESULT_OK && publicToken != null ? new LinkSuccess(publicToken) : new LinkExit();
    }
}

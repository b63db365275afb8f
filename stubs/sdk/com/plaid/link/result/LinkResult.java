// Stand-in for Plaid Link's LinkResult (com.plaid.link:sdk-core, not served here): how a Plaid Link
// session ended, a LinkSuccess or a LinkExit.
package com.plaid.link.result;

public abstract class LinkResult {
    LinkResult() {
    }
}

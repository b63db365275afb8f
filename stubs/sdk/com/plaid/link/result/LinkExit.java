// Stand-in for Plaid Link's LinkExit (com.plaid.link:sdk-core, not served here): the user left
// Plaid Link without linking an account.
package com.plaid.link.result;

public final class LinkExit extends LinkResult {
}

/*
 * Follows the terms link from the load-funds form, checks that the viewer loaded the server's
 * terms HTML, then goes back and finishes the load to show that the form kept its amount. The HTML
 * is read from Robolectric's shadow of the viewer's web view, which records the last
 * loadDataWithBaseURL call.
 */
package com.i2c.mcpcc.termsconditions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.i2c.mcpcc.AppTestBase;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.WebKitWidget;

import org.junit.Test;

/** The terms viewer (m_WebUrl, m_FileViewer): a form's terms link shows the server's terms, and back returns to the form as it was. */
public class TermsViewerTest extends AppTestBase {

    @Test
    public void loadFundsTermsShowTheServersTextAndTheLoadGoesOnAfterThem() {
        signInAsJohn();
        openMenu("m_LoadFundsSingleCurrency");
        type("amountInputWgt", "50");
        device.link("terms and conditions");
        waitIdle();
        assertEquals("Terms and conditions", text("tvModuleTitle"));
        WebKitWidget viewer = (WebKitWidget) ((BaseWidgetView) device.require("fileViewerWgt")).getWidgetView();
        String html = shadowOf(viewer.getTouchWebView()).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Funds loaded from another card are available at once"));

        device.back();
        waitIdle();
        // The amount of 50 typed before the link was followed must still be there after going
        // back.
        assertEquals("Amount\n$\n50", text("amountInputWgt"));
        tap("agreementToggle");
        tap("btnContinue");
        // The card number, expiry and CVV, then the review and the confirmation, make the load go
        // through.
        type("creditCardNo", "4111111111111111");
        type("expiryDate", "1230");
        type("cvv", "123");
        tap("btnContinue");
        tap("btnContinue");
        assertTrue(text("genericDlgMessage"), text("genericDlgMessage").startsWith("$50.00 was loaded onto your card"));
    }
}

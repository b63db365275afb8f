package com.i2c.mobile.base.networking.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RetrofitCallbackTest {

    /** Records what the callback was told; errors are caught before any dialog. */
    private static class Recorder extends RetrofitCallback<ServerResponse<String>> {
        ServerResponse<String> success;
        ResponseCodes error;

        Recorder() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        protected void onSuccess(ServerResponse<String> response) {
            success = response;
        }

        @Override
        protected void onError(ResponseCodes responseCode) {
            error = responseCode;
        }
    }

    @Test
    public void successCodeGivesTheBodyToOnSuccess() {
        Recorder cb = new Recorder();
        ServerResponse<String> body = new ServerResponse<>("00", "Success", "payload");
        cb.onResponse(null, Response.success(body));
        assertSame(body, cb.success);
        assertNull(cb.error);
    }

    @Test
    public void otherCodeGivesOnErrorTheCodeAndTheServerDescription() {
        Recorder cb = new Recorder();
        cb.onResponse(null, Response.success(new ServerResponse<>("NRF", "No cards found", null)));
        assertNull(cb.success);
        assertEquals("NRF", cb.error.getCode());
        assertEquals(ResponseCodes.NRF.getCode(), cb.error.getCode());
        assertEquals("No cards found", cb.error.getDescription());
        // the shared constant keeps its own text
        assertEquals("No record found.", ResponseCodes.NRF.getDescription());
    }

    @Test
    public void noConnectionGivesOnErrorTheConnectionCode() {
        Recorder cb = new Recorder();
        cb.onFailure(null, new IOException("refused"));
        assertNull(cb.success);
        assertEquals(ResponseCodes.CONNECTION_ERROR.getCode(), cb.error.getCode());
    }
}

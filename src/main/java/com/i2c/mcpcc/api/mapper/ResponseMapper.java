package com.i2c.mcpcc.api.mapper;

import java.io.IOException;

import okhttp3.ResponseBody;

/** Turns raw server answers into what the screens show. */
public final class ResponseMapper {
    private ResponseMapper() {
    }

    /** The body as text; null when there is none or it cannot be read. */
    public static String toText(ResponseBody body) {
        if (body == null) {
            return null;
        }
        try {
            return body.string();
        } catch (IOException e) {
            return null;
        }
    }
}

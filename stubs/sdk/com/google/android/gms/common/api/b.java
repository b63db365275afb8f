// Stand-in for Google Play services' ApiException (com.google.android.gms.common.api.ApiException),
// under the name the app's shrunk build calls it by: b, whose b() is getStatusCode().
package com.google.android.gms.common.api;

public class b extends Exception {
    private final int statusCode;

    public b(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    /** The status code (getStatusCode()). */
    public int b() {
        return statusCode;
    }
}

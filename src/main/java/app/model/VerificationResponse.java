package app.model;

import app.sdk.core.response.ApiResult;

/**
 * ApiResult with an Object payload and no fields of its own.
 */
public class VerificationResponse extends ApiResult<Object> {
}

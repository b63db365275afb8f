package app.sdk.core.result.certificate;

import app.cert.model.CertificateData;
import app.sdk.core.response.ApiResult;

/** Answer of fetchCertificateInfo.action; the payload holds the encrypted certificate info. */
public class CertificateResult extends ApiResult<CertificateData> {
}

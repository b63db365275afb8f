// Stand-in for the bank's server (see StubServer): sdk endpoints. The embedded SDK's own server (its
// calls are form posts outside api/, answered inside "responseObject"): the redirect environment of a
// client app, the web-view tasks (the checkout: a page that pays an amount from a card and sends the
// web view to the SDK's mcpsdk:// success, failure or cancel address), and the renewal of the SDK's
// client and server certificates, encrypted for the client certificate the app holds. Seed data
// data/sdk.json: the client apps (by client key), the tasks, and the certificates: test certificates
// made for this stand-in (self-signed, localhost), the client certificates issued to the app (each
// with its key store and pass phrase) and the server's own; the last of each list is the current one.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class SdkEndpoints {
    // ---- paths ----
    /** {sDKRequestObject.clientKey, mobileApplicationId}: {sdkRedirectEnvironment} of the client app */
    public static final String REDIRECT_ENVIRONMENT = "fetchSdkRedirectEnvironment.action";
    /** {.., sDKRequestObject.taskId, sDKRequestObject.requestParams.*}: the task's page (TaskInfo); checkout: cardReferenceNo, amount */
    public static final String TASK_INFO = "fetchSdkTaskInfo.action";
    /** {.., reqObj.certificateType R | P, reqObj.certificateId/SrNo (+ publicCertificateId/SrNo)}: {data} the current certificate, encrypted */
    public static final String CERTIFICATE_INFO = "fetchCertificateInfo.action";
    /** the checkout's pages (HTML): {checkoutId} */
    public static final String CHECKOUT_PAGE = "sdk/checkout";
    public static final String CHECKOUT_PAY = "sdk/checkout/pay";
    public static final String CHECKOUT_CANCEL = "sdk/checkout/cancel";

    /** where a task's page sends the web view at its end (the SDK hands these to its caller) */
    public static final String SUCCESS_REDIRECT = "mcpsdk://success";
    public static final String FAILURE_REDIRECT = "mcpsdk://failure";
    public static final String CANCEL_REDIRECT = "mcpsdk://cancel";

    // ---- response codes ----
    /** the client key (or its app id) is not registered */
    public static final String UNKNOWN_CLIENT = "SDK1";
    /** no task of that id */
    public static final String UNKNOWN_TASK = "SDK2";
    /** the certificate the app names is not one the server issued */
    public static final String UNKNOWN_CERTIFICATE = "SDK3";
    /** no such card, or not active */
    public static final String UNKNOWN_CARD = "NRF";
    /** checkout redirect: the card's balance is lower than the amount */
    public static final String DECLINED = "51";
    /** checkout redirect: the checkout is already paid or cancelled */
    public static final String CLOSED = "SDK4";

    private static final String REQUEST_PARAMS = "sDKRequestObject.requestParams.";
    private static final String CHECKOUTS = "sdk_checkouts";

    private SdkEndpoints() {
    }

    static void register(StubServer s) {
        s.route(REDIRECT_ENVIRONMENT, SdkEndpoints::redirectEnvironment);
        s.route(TASK_INFO, c -> taskInfo(c, s.url()));
        s.route(CERTIFICATE_INFO, SdkEndpoints::certificateInfo);
        s.route(CHECKOUT_PAGE, c -> checkoutPage(c, s.url()));
        s.route(CHECKOUT_PAY, SdkEndpoints::pay);
        s.route(CHECKOUT_CANCEL, SdkEndpoints::cancel);
    }

    static JsonElement redirectEnvironment(Call c) throws ApiError {
        JsonObject o = new JsonObject();
        o.addProperty("sdkRedirectEnvironment", Json.str(client(c), "redirectEnvironment"));
        return o;
    }

    /** A new checkout of the amount from the card; its page is opened in the SDK's web view. */
    static JsonElement taskInfo(Call c, String base) throws ApiError {
        client(c);
        String taskId = c.require("task", "sDKRequestObject.taskId");
        JsonElement task = seed(c).getAsJsonObject("tasks").get(taskId);
        if (task == null) throw new ApiError(UNKNOWN_TASK, "This service is not available.");
        JsonObject card = activeCard(c, c.require("card", REQUEST_PARAMS + "cardReferenceNo"));
        BigDecimal amount = amount(c.require("amount", REQUEST_PARAMS + "amount"));
        JsonObject checkout = new JsonObject();
        checkout.addProperty("checkoutId", UUID.randomUUID().toString());
        checkout.addProperty("cardReferenceNo", Json.str(card, "cardReferenceNo"));
        checkout.addProperty("amount", amount.toPlainString());
        checkout.addProperty("status", "OPEN");
        c.state.seedArray(CHECKOUTS).add(checkout);
        JsonObject parameters = new JsonObject();
        parameters.addProperty("checkoutId", Json.str(checkout, "checkoutId"));
        JsonObject o = new JsonObject();
        o.addProperty("url", base + CHECKOUT_PAGE);
        o.addProperty("urlTarget", "_self");
        o.addProperty("pageTitle", Json.str(task.getAsJsonObject(), "pageTitle"));
        o.add("html", JsonNull.INSTANCE);
        o.addProperty("successRedirect", SUCCESS_REDIRECT);
        o.addProperty("failureRedirect", FAILURE_REDIRECT);
        o.addProperty("cancelRedirect", CANCEL_REDIRECT);
        o.add("requestParameters", parameters);
        return o;
    }

    /** The checkout's page: the amount and the card, a Pay and a Cancel button. */
    static JsonElement checkoutPage(Call c, String base) throws ApiError {
        JsonObject checkout = checkout(c);
        if (checkout == null || !"OPEN".equals(Json.str(checkout, "status")))
            return redirect(c, FAILURE_REDIRECT + "?responseCode=" + CLOSED + "&responseDescription=Expired");
        JsonObject card = activeCard(c, Json.str(checkout, "cardReferenceNo"));
        String id = Json.str(checkout, "checkoutId");
        return page(c, "<h1>Checkout</h1><p>Pay " + Json.str(card, "currencySymbol") + Json.str(checkout, "amount")
                + " with card " + Json.str(card, "maskedCardNo") + "</p>"
                + form(base + CHECKOUT_PAY, id, "Pay") + form(base + CHECKOUT_CANCEL, id, "Cancel"));
    }

    /** Pays the checkout from its card (the balance goes down), or declines it when the balance is too low. */
    static JsonElement pay(Call c) throws ApiError {
        JsonObject checkout = checkout(c);
        if (checkout == null || !"OPEN".equals(Json.str(checkout, "status")))
            return redirect(c, FAILURE_REDIRECT + "?responseCode=" + CLOSED + "&responseDescription=Expired");
        JsonObject card = activeCard(c, Json.str(checkout, "cardReferenceNo"));
        BigDecimal amount = new BigDecimal(Json.str(checkout, "amount"));
        BigDecimal balance = new BigDecimal(Json.str(card, "availableBalance"));
        if (balance.compareTo(amount) < 0) {
            checkout.addProperty("status", "DECLINED");
            return redirect(c, FAILURE_REDIRECT + "?responseCode=" + DECLINED + "&responseDescription=Declined");
        }
        card.addProperty("availableBalance", balance.subtract(amount).toPlainString());
        String transactionId = "TX" + UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
        checkout.addProperty("status", "PAID");
        checkout.addProperty("transactionId", transactionId);
        return redirect(c, SUCCESS_REDIRECT + "?responseCode=00&transactionId=" + transactionId + "&amount=" + amount.toPlainString());
    }

    static JsonElement cancel(Call c) {
        JsonObject checkout = checkout(c);
        if (checkout != null && "OPEN".equals(Json.str(checkout, "status"))) checkout.addProperty("status", "CANCELLED");
        return redirect(c, CANCEL_REDIRECT);
    }

    /**
     * The current client (R) or server (P) certificate, as the JSON the SDK reads, encrypted
     * (PBKDF2-HMAC-SHA256 key, AES-GCM: salt, IV, data) with the key the SDK derives from the public
     * key of the client certificate that it names and from the app id.
     */
    static JsonElement certificateInfo(Call c) throws ApiError {
        String appId = Json.str(client(c), "appId");
        JsonObject held = certificate(c, "clientCertificates", "reqObj.certificateId", "reqObj.certificateSrNo");
        boolean server = "P".equals(c.require("certificate type", "reqObj.certificateType"));
        JsonArray list = seed(c).getAsJsonArray(server ? "serverCertificates" : "clientCertificates");
        JsonObject current = list.get(list.size() - 1).getAsJsonObject();
        boolean updated = server
                ? current != certificate(c, "serverCertificates", "reqObj.publicCertificateId", "reqObj.publicCertificateSrNo")
                : current != held;
        try {
            X509Certificate x509 = server ? pem(Json.str(current, "certificate")) : fromKeyStore(current);
            String validTo = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(x509.getNotAfter());
            JsonObject info = new JsonObject();
            info.addProperty("sslCertificateId", Json.str(current, "sslCertificateId"));
            info.addProperty("certificateSrNo", Json.str(current, "certificateSrNo"));
            info.addProperty("sslCertificateDesc", Json.str(current, "sslCertificateDesc"));
            info.addProperty("validFrom", new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(x509.getNotBefore()));
            info.addProperty("validTo", validTo);
            info.addProperty("expiryDate", validTo);
            info.addProperty("isCertificateUpdated", updated);
            info.addProperty("passPhrase", server ? "" : Json.str(current, "passPhrase"));
            info.addProperty("passPhraseEnc", "");
            info.addProperty("keyData", server
                    ? Base64.getEncoder().encodeToString(Json.str(current, "certificate").getBytes(StandardCharsets.UTF_8))
                    : Json.str(current, "keyStore"));
            String publicKey = Base64.getEncoder().encodeToString(fromKeyStore(held).getPublicKey().getEncoded());
            JsonObject o = new JsonObject();
            o.addProperty("data", Base64.getEncoder().encodeToString(
                    encrypt(info.toString().getBytes(StandardCharsets.UTF_8), keyHash(publicKey, appId))));
            return o;
        } catch (GeneralSecurityException | java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject seed(Call c) {
        return c.state.seed("sdk").getAsJsonObject();
    }

    /** The client app of the request's client key and app id, or ApiError UNKNOWN_CLIENT. */
    private static JsonObject client(Call c) throws ApiError {
        JsonElement client = seed(c).getAsJsonObject("clients").get(c.require("client key", "sDKRequestObject.clientKey"));
        if (client == null || !Json.str(client.getAsJsonObject(), "appId").equals(Json.str(c.params, "mobileApplicationId")))
            throw new ApiError(UNKNOWN_CLIENT, "This app is not registered for the service.");
        return client.getAsJsonObject();
    }

    /** The certificate of the list that the request names by id and serial number, or ApiError UNKNOWN_CERTIFICATE. */
    private static JsonObject certificate(Call c, String list, String idParam, String srNoParam) throws ApiError {
        String id = Json.str(c.params, idParam);
        String srNo = Json.str(c.params, srNoParam);
        for (JsonElement e : seed(c).getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (Json.str(o, "sslCertificateId").equals(id) && Json.str(o, "certificateSrNo").equalsIgnoreCase(srNo)) return o;
        }
        throw new ApiError(UNKNOWN_CERTIFICATE, "The certificate is not recognised.");
    }

    private static JsonObject activeCard(Call c, String ref) throws ApiError {
        for (JsonElement e : c.state.seedArray("cards")) {
            JsonObject card = e.getAsJsonObject();
            if (ref.equals(Json.str(card, "cardReferenceNo"))) {
                if (!"A".equals(Json.str(card, "statusCode"))) break;
                return card;
            }
        }
        throw new ApiError(UNKNOWN_CARD, "No card found.");
    }

    private static BigDecimal amount(String text) throws ApiError {
        try {
            BigDecimal amount = new BigDecimal(text.trim()).setScale(2);
            if (amount.signum() > 0) return amount;
        } catch (NumberFormatException | ArithmeticException e) {
            // answered below
        }
        throw new ApiError(Endpoints.MISSING_FIELD, "Please enter a valid amount.");
    }

    private static JsonObject checkout(Call c) {
        String id = Json.str(c.params, "checkoutId");
        for (JsonElement e : c.state.seedArray(CHECKOUTS)) {
            if (e.getAsJsonObject().get("checkoutId").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String form(String action, String checkoutId, String button) {
        return "<form method=\"post\" action=\"" + action + "\"><input type=\"hidden\" name=\"checkoutId\" value=\""
                + checkoutId + "\"><button type=\"submit\">" + button + "</button></form>";
    }

    /** A page that sends the web view on to {@code url} at once. */
    private static JsonElement redirect(Call c, String url) {
        return page(c, "<meta http-equiv=\"refresh\" content=\"0; url=" + url + "\">");
    }

    private static JsonElement page(Call c, String body) {
        c.answerRaw(("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8),
                "Content-Type", "text/html; charset=utf-8");
        return JsonNull.INSTANCE;
    }

    private static X509Certificate pem(String text) throws GeneralSecurityException {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static X509Certificate fromKeyStore(JsonObject certificate) throws GeneralSecurityException, java.io.IOException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new ByteArrayInputStream(Base64.getDecoder().decode(Json.str(certificate, "keyStore"))),
                Json.str(certificate, "passPhrase").toCharArray());
        return (X509Certificate) store.getCertificate(store.aliases().nextElement());
    }

    /** The password the SDK derives: SHA-256 (hex) of the key's last 20 characters, the secret's character codes and the secret; its first half, reversed. */
    private static String keyHash(String key, String secret) throws GeneralSecurityException {
        StringBuilder text = new StringBuilder(key.substring(Math.max(0, key.length() - 20)));
        for (char ch : secret.toCharArray()) text.append((int) ch);
        text.append(secret);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return new StringBuilder(hex.substring(0, hex.length() / 2)).reverse().toString();
    }

    private static byte[] encrypt(byte[] data, String password) throws GeneralSecurityException {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[16];
        byte[] iv = new byte[12];
        random.nextBytes(salt);
        random.nextBytes(iv);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(data);
        byte[] out = new byte[salt.length + iv.length + sealed.length];
        System.arraycopy(salt, 0, out, 0, salt.length);
        System.arraycopy(iv, 0, out, salt.length, iv.length);
        System.arraycopy(sealed, 0, out, salt.length + iv.length, sealed.length);
        return out;
    }
}

// Stand-in for the bank's server (see StubServer): log dispute endpoints
// (com.i2c.mcpcc.networking.services.LogDisputeService). data/logdispute.json holds the dispute
// types, the additional-info step's options, the transactions of the cards that can be disputed,
// and the disputes filed (each takes its transactions off that list).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class LogDisputeEndpoints {
    public static final String LOG_DISPUTE_DATA = "api/getLogDisputeData";
    public static final String ADDITIONAL_INFO = "api/getAdditionalInfo";
    public static final String SUBMIT_DISPUTE = "api/submitDispute";

    /** the card is not one of the signed-in user's */
    public static final String UNKNOWN_CARD = "D1";
    /** no dispute type of that code */
    public static final String UNKNOWN_TYPE = "D2";
    /** a transaction is not one of the card's that can be disputed (or is disputed already) */
    public static final String NOT_DISPUTABLE = "D3";
    /** the e-mail address for the correspondence is not one */
    public static final String BAD_EMAIL = "D4";
    /** the card is neither to be blocked nor reissued with a shipping method offered, as the type asks */
    public static final String BAD_REPLACEMENT = "D5";

    private static final String REQ = "disputeReqObj.";

    private LogDisputeEndpoints() {
    }

    static void register(StubServer s) {
        s.route(LOG_DISPUTE_DATA, LogDisputeEndpoints::logDisputeData);
        s.route(ADDITIONAL_INFO, LogDisputeEndpoints::additionalInfo);
        s.route(SUBMIT_DISPUTE, LogDisputeEndpoints::submit);
    }

    private static JsonObject data(Call c) {
        return c.state.seed("logdispute").getAsJsonObject();
    }

    /** {cardReferenceNo} -> {transactionList: the card's transactions not disputed yet, disputeTypesMap, showDisputeCorspChnl} */
    static JsonElement logDisputeData(Call c) throws ApiError {
        String card = ownCard(c);
        JsonArray list = new JsonArray();
        for (JsonElement t : data(c).getAsJsonArray("transactions")) {
            if (card.equals(Json.str(t.getAsJsonObject(), "cardReferenceNo"))) list.add(t);
        }
        JsonObject out = new JsonObject();
        out.add("transactionList", list);
        out.add("disputeTypesMap", data(c).get("disputeTypes"));
        out.add("showDisputeCorspChnl", data(c).get("showDisputeCorspChnl"));
        return out;
    }

    /** {cardReferenceNo, disputeReqObj.transactions[i].transId, disputeReqObj.dispTypeCode} -> the reissue and block options of the card */
    static JsonElement additionalInfo(Call c) throws ApiError {
        String card = ownCard(c);
        type(c);
        transactions(c, card);
        return data(c).getAsJsonObject("additionalInfo");
    }

    /**
     * Files the dispute: its transactions, type, correspondence channel and e-mail, and either the
     * card's block (isBlockCard "Y") or its reissue by a shipping method. -> {icmCaseSrNo}
     */
    static JsonElement submit(Call c) throws ApiError {
        String card = ownCard(c);
        JsonObject type = type(c);
        List<JsonObject> transactions = transactions(c, card);
        String email = Json.str(c.params, REQ + "email");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new ApiError(BAD_EMAIL, "Please enter a valid e-mail address.");
        boolean block = "Y".equals(Json.str(c.params, REQ + "isBlockCard"));
        String shipping = Json.str(c.params, REQ + "shippingMethod");
        if (block && !"Y".equals(Json.str(type, "isBlockCardAllowed"))
                || shipping != null && !shipping.isEmpty() && !shippingOffered(c, shipping))
            throw new ApiError(BAD_REPLACEMENT, "The card cannot be replaced that way for this dispute.");
        JsonArray disputes = data(c).getAsJsonArray("disputes");
        String caseNo = "CS" + (4001 + disputes.size());
        JsonObject dispute = new JsonObject();
        dispute.addProperty("icmCaseSrNo", caseNo);
        dispute.addProperty("cardReferenceNo", card);
        JsonArray ids = new JsonArray();
        for (JsonObject t : transactions) {
            ids.add(Json.str(t, "transId"));
            data(c).getAsJsonArray("transactions").remove(t);
        }
        dispute.add("transIds", ids);
        for (String field : new String[]{"dispTypeCode", "channel", "email", "isBlockCard", "shippingMethod", "additionalNote"}) {
            dispute.addProperty(field, Json.str(c.params, REQ + field));
        }
        disputes.add(dispute);
        JsonObject out = new JsonObject();
        out.addProperty("icmCaseSrNo", caseNo);
        return out;
    }

    private static boolean shippingOffered(Call c, String key) {
        for (JsonElement m : data(c).getAsJsonObject("additionalInfo").getAsJsonArray("reissueShipMethodsList")) {
            if (key.equals(Json.str(m.getAsJsonObject(), "key"))) return true;
        }
        return false;
    }

    private static String ownCard(Call c) throws ApiError {
        String user = c.requireUser();
        String card = c.require("card", "cardReferenceNo");
        if (c.state.cardOf(user, card) != null) return card;
        throw new ApiError(UNKNOWN_CARD, "The card is not one of yours.");
    }

    private static JsonObject type(Call c) throws ApiError {
        String code = c.require("dispute type", REQ + "dispTypeCode");
        JsonElement type = data(c).getAsJsonObject("disputeTypes").get(code);
        if (type == null) throw new ApiError(UNKNOWN_TYPE, "Please choose the kind of your dispute.");
        return type.getAsJsonObject();
    }

    /** The transactions named (disputeReqObj.transactions[i].transId), each one of the card's not disputed yet; at least one. */
    private static List<JsonObject> transactions(Call c, String card) throws ApiError {
        List<JsonObject> out = new ArrayList<>();
        for (int i = 0; Json.str(c.params, REQ + "transactions[" + i + "].transId") != null; i++) {
            String id = Json.str(c.params, REQ + "transactions[" + i + "].transId");
            JsonObject found = null;
            for (JsonElement t : data(c).getAsJsonArray("transactions")) {
                JsonObject o = t.getAsJsonObject();
                if (id.equals(Json.str(o, "transId")) && card.equals(Json.str(o, "cardReferenceNo"))) found = o;
            }
            if (found == null) throw new ApiError(NOT_DISPUTABLE, "The transaction " + id + " cannot be disputed.");
            out.add(found);
        }
        if (out.isEmpty()) throw new ApiError(NOT_DISPUTABLE, "Please choose the transaction to dispute.");
        return out;
    }
}

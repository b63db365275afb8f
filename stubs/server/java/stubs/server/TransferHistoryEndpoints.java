// Stand-in for the bank's server (see StubServer): transfer history endpoints. The transfers of
// the users' cards (com.i2c.mcpcc.network.services.AttachmentService, TransferEditDetailsService)
// live in data/transferhistory.json: posted ones ("scheduled": false, dated "daysAgo" before today)
// and scheduled ones (dated "daysAhead" after today; a recurring one with its "runs"). The history
// periods (FrequenciesList) are in data/transferhistory_frequencies.json, by module code.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class TransferHistoryEndpoints {
    public static final String MISC_LIST_OF_DATA = "api/getMiscListOfData";
    public static final String TRANSFER_HISTORY = "api/getTransferHistory";
    public static final String SCHEDULED_TRANSFERS = "api/fetchTransferHistory";
    public static final String ATTACHMENT = "api/getAttachment";
    public static final String RECURRING_DETAIL = "api/fetchRecTransDetail";
    public static final String TRANSFER_EDIT_DETAILS = "api/fetchTransferEditDetails";
    public static final String CANCEL_RECURRING = "api/cancelRecurringTransfer";
    public static final String CANCEL_ACH = "api/cancelAchTransfer";
    public static final String CANCEL_SINGLE = "api/cancelSingleTransfer";

    /** the card is not one of the signed-in user's */
    public static final String UNKNOWN_CARD = "60";
    /** no transfer of the user's cards has that id (or it has no such cheque image) */
    public static final String UNKNOWN_TRANSFER = "61";
    /** the transfer is no longer scheduled (processed or cancelled before) */
    public static final String NOT_SCHEDULED = "62";
    /** a list the server does not keep was asked for */
    public static final String UNKNOWN_LIST = "63";

    /** rows a page of the posted history holds; the scheduled list pages by 15 (the app's default) */
    static final int HISTORY_PAGE = 10;
    static final int SCHEDULED_PAGE = 15;
    private static final String BEAN = "recurringTrnsfrReqBean.";

    private TransferHistoryEndpoints() {
    }

    static void register(StubServer s) {
        s.route(MISC_LIST_OF_DATA, TransferHistoryEndpoints::miscListOfData);
        s.route(TRANSFER_HISTORY, c -> page(c, false, HISTORY_PAGE));
        s.route(SCHEDULED_TRANSFERS, c -> page(c, true, SCHEDULED_PAGE));
        s.route(ATTACHMENT, TransferHistoryEndpoints::attachment);
        s.route(RECURRING_DETAIL, TransferHistoryEndpoints::recurringDetail);
        s.route(TRANSFER_EDIT_DETAILS, TransferHistoryEndpoints::transferEditDetails);
        s.route(CANCEL_RECURRING, c -> cancel(scheduled(c, c.require("recurring transfer", "recurringTransId"))));
        s.route(CANCEL_ACH, c -> cancel(scheduled(c, c.require("transfer", "transferId"))));
        s.route(CANCEL_SINGLE, c -> cancel(scheduled(c, c.require("transfer", "transferId"))));
    }

    /** {reqLists: "FrequenciesList", moduleCode} -> {frequencyDataList: [{key, value}]} */
    static JsonElement miscListOfData(Call c) throws ApiError {
        c.requireUser();
        String list = c.require("list", "reqLists");
        JsonElement periods = c.state.seed("transferhistory_frequencies").getAsJsonObject().get(Json.str(c.params, "moduleCode"));
        if (!"FrequenciesList".equals(list) || periods == null) throw new ApiError(UNKNOWN_LIST, "The list " + list + " is not available.");
        JsonObject out = new JsonObject();
        out.add("frequencyDataList", periods.deepCopy());
        return out;
    }

    /**
     * A page (from recordFrom) of the card's posted or scheduled transfers, newest (or soonest)
     * first, of the type (ownerAchType, a comma list), status (transStatus) and period
     * (transferFrequency: 7D, 30D, 90D days back, or DR from fromDate to toDate, yyyy-MM-dd) asked.
     */
    static JsonElement page(Call c, boolean scheduled, int size) throws ApiError {
        String card = ownCard(c, BEAN + "cardReferenceNo");
        List<String> types = listParam(c, "ownerAchType");
        List<String> statuses = listParam(c, "transStatus");
        String period = Json.str(c.params, BEAN + "transferFrequency");
        LocalDate from = null;
        LocalDate to = null;
        if ("DR".equals(period)) {
            from = date(Json.str(c.params, BEAN + "fromDate"));
            to = date(Json.str(c.params, BEAN + "toDate"));
        } else if (period != null && period.matches("\\d+D")) {
            from = LocalDate.now().minusDays(Long.parseLong(period.substring(0, period.length() - 1)));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : c.state.seedArray("transferhistory")) {
            JsonObject t = e.getAsJsonObject();
            if (!card.equals(Json.str(t, "cardReferenceNo")) || scheduled != t.get("scheduled").getAsBoolean()) continue;
            if (types != null && !types.contains(Json.str(t, "ownerACHType"))) continue;
            if (statuses != null && !statuses.contains(Json.str(t, "status"))) continue;
            LocalDate day = day(t);
            if (from != null && day.isBefore(from) || to != null && day.isAfter(to)) continue;
            rows.add(t);
        }
        Comparator<JsonObject> byDate = Comparator.comparing(TransferHistoryEndpoints::day);
        rows.sort(scheduled ? byDate : byDate.reversed());
        int start = Integer.parseInt(c.require("record offset", BEAN + "recordFrom"));
        JsonArray list = new JsonArray();
        for (int i = start; i < Math.min(rows.size(), start + size); i++) list.add(shown(rows.get(i)));
        JsonObject out = new JsonObject();
        out.add("singleTransfersBeanList", list);
        return out;
    }

    /** A cheque image of one of the user's transfers: {chequeDepositAttachmentData: {value (file name), fileDta (PNG bytes)}}. */
    static JsonElement attachment(Call c) throws ApiError {
        String card = ownCard(c, BEAN + "cardReferenceNo");
        String fileId = c.require("image", BEAN + "chequeImageBinaryFileId");
        JsonObject t = transfer(c, c.require("transfer", BEAN + "transferId"));
        boolean front = fileId.equals(Json.str(t, "chequeFrontImageBinaryFileId"));
        if (!card.equals(Json.str(t, "cardReferenceNo")) || !front && !fileId.equals(Json.str(t, "chequeBackImageBinaryFileId"))) {
            throw new ApiError(UNKNOWN_TRANSFER, "The cheque image cannot be found.");
        }
        JsonObject data = new JsonObject();
        data.addProperty("value", "cheque-" + Json.str(t, "transferId") + (front ? "-front" : "-back") + ".png");
        JsonArray bytes = new JsonArray();
        for (byte b : chequePicture(front ? Color.WHITE : Color.LIGHT_GRAY)) bytes.add(b);
        data.add("fileDta", bytes);
        JsonObject out = new JsonObject();
        out.add("chequeDepositAttachmentData", data);
        return out;
    }

    /** What a recurring transfer has done so far: the number of runs, failed runs, and the amounts and dates. */
    static JsonElement recurringDetail(Call c) throws ApiError {
        ownCard(c, "cardReferenceNo");
        JsonObject t = scheduled(c, c.require("recurring transfer", "recurringTransId"));
        BigDecimal ok = BigDecimal.ZERO;
        BigDecimal failed = BigDecimal.ZERO;
        int failures = 0;
        List<LocalDate> days = new ArrayList<>();
        JsonArray runs = t.has("runs") ? t.getAsJsonArray("runs") : new JsonArray();
        for (JsonElement e : runs) {
            JsonObject run = e.getAsJsonObject();
            BigDecimal amount = new BigDecimal(Json.str(run, "amount"));
            if (run.get("ok").getAsBoolean()) {
                ok = ok.add(amount);
            } else {
                failed = failed.add(amount);
                failures++;
            }
            days.add(LocalDate.now().minusDays(run.get("daysAgo").getAsLong()));
        }
        days.sort(null);
        JsonObject out = new JsonObject();
        out.addProperty("count", String.valueOf(runs.size()));
        out.addProperty("failedCount", String.valueOf(failures));
        out.addProperty("successAmount", ok.setScale(2).toPlainString());
        out.addProperty("failedAmount", failed.setScale(2).toPlainString());
        if (!days.isEmpty()) {
            out.addProperty("firstTransDate", days.get(0).toString());
            out.addProperty("lastTransDate", days.get(days.size() - 1).toString());
        }
        return out;
    }

    /** A card-to-card transfer of the user's, as the share transfer screens take it to repeat or edit it. */
    static JsonElement transferEditDetails(Call c) throws ApiError {
        JsonObject t = transfer(c, c.require("transfer", "transferId"));
        JsonObject out = new JsonObject();
        out.addProperty("transferId", Json.str(t, "transferId"));
        out.addProperty("transId", Json.str(t, "transferId"));
        out.addProperty("ownerAchType", Json.str(t, "ownerACHType"));
        out.addProperty("amount", new BigDecimal(Json.str(t, "amount")));
        out.addProperty("serviceFee", new BigDecimal(Json.str(t, "fee") == null ? "0" : Json.str(t, "fee")));
        out.addProperty("fromCardReferenceNo", Json.str(t, "fromReferenceId"));
        out.addProperty("toCardReferenceNo", Json.str(t, "toReferenceId"));
        out.addProperty("nameFrom", Json.str(t, "fromAccountNameForDisplay"));
        out.addProperty("numberFrom", Json.str(t, "fromAccountNoForDisplay"));
        out.addProperty("nameTo", Json.str(t, "toAccountNameForDisplay"));
        out.addProperty("numberTo", Json.str(t, "toAccountNoForDisplay"));
        out.addProperty("fromCardCurrency", Json.str(t, "fromCurrency"));
        out.addProperty("toCardCurrency", Json.str(t, "toCurrency"));
        out.addProperty("comments", Json.str(t, "comments") == null ? "" : Json.str(t, "comments"));
        out.addProperty("transferDate", day(t).toString());
        out.addProperty("statusId", Json.str(t, "status"));
        out.addProperty("statusDescription", Json.str(t, "statusDesc"));
        out.addProperty("isScheduled", t.get("scheduled").getAsBoolean());
        return out;
    }

    /** Cancels a scheduled transfer: it leaves the schedule and shows in the history as cancelled. */
    static JsonElement cancel(JsonObject t) {
        t.addProperty("scheduled", false);
        t.addProperty("status", "C");
        t.addProperty("statusDesc", "Cancelled");
        t.addProperty("daysAgo", 0);
        t.remove("daysAhead");
        return new JsonPrimitive("Your transfer " + Json.str(t, "transferId") + " has been cancelled.");
    }

    // ---- helpers ----

    /** The reference number (parameter {@code name}) of one of the signed-in user's cards. */
    private static String ownCard(Call c, String name) throws ApiError {
        String user = c.requireUser();
        String card = c.require("card", name);
        if (c.state.cardOf(user, card) != null) return card;
        throw new ApiError(UNKNOWN_CARD, "The card is not one of yours.");
    }

    /** The transfer of that transfer id or recurring id, made from one of the signed-in user's cards. */
    private static JsonObject transfer(Call c, String id) throws ApiError {
        String user = c.requireUser();
        List<String> cards = new ArrayList<>();
        for (JsonElement e : c.state.cardsOf(user)) cards.add(Json.str(e.getAsJsonObject(), "cardReferenceNo"));
        for (JsonElement e : c.state.seedArray("transferhistory")) {
            JsonObject t = e.getAsJsonObject();
            if ((id.equals(Json.str(t, "transferId")) || id.equals(Json.str(t, "recurringTransId")))
                    && cards.contains(Json.str(t, "cardReferenceNo"))) return t;
        }
        throw new ApiError(UNKNOWN_TRANSFER, "The transfer cannot be found.");
    }

    private static JsonObject scheduled(Call c, String id) throws ApiError {
        JsonObject t = transfer(c, id);
        if (!t.get("scheduled").getAsBoolean()) throw new ApiError(NOT_SCHEDULED, "The transfer is no longer scheduled.");
        return t;
    }

    /** The transfer as the app lists it: its dates from today, and edit/cancel offered while scheduled. */
    private static JsonObject shown(JsonObject t) {
        JsonObject o = t.deepCopy();
        for (String internal : new String[]{"cardReferenceNo", "scheduled", "daysAgo", "daysAhead", "startDaysAgo", "endDaysAhead", "runs"}) {
            o.remove(internal);
        }
        o.addProperty("transferDate", day(t).toString());
        boolean scheduled = t.get("scheduled").getAsBoolean();
        o.addProperty("showEditButton", scheduled);
        o.addProperty("showCancelButton", scheduled);
        if (t.has("recurringTransId") && scheduled) {
            o.addProperty("nextRecuringDate", day(t).toString());
            o.addProperty("recuringStartDate", LocalDate.now().minusDays(t.get("startDaysAgo").getAsLong()).toString());
            o.addProperty("recuringEndDate", LocalDate.now().plusDays(t.get("endDaysAhead").getAsLong()).toString());
        }
        return o;
    }

    private static LocalDate day(JsonObject t) {
        return t.has("daysAhead") ? LocalDate.now().plusDays(t.get("daysAhead").getAsLong())
                : LocalDate.now().minusDays(t.get("daysAgo").getAsLong());
    }

    private static LocalDate date(String value) throws ApiError {
        try {
            return LocalDate.parse(value);
        } catch (RuntimeException e) {
            throw new ApiError(Endpoints.MISSING_FIELD, "Please enter the dates of the range.");
        }
    }

    /** A filter parameter's comma separated values; null when it was not sent. */
    private static List<String> listParam(Call c, String name) {
        String v = Json.str(c.params, BEAN + name);
        return v == null || v.isBlank() ? null : Arrays.asList(v.split(","));
    }

    /** A small picture standing for a scanned cheque. */
    private static byte[] chequePicture(Color paper) {
        BufferedImage image = new BufferedImage(64, 28, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(paper);
        g.fillRect(0, 0, 64, 28);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(2, 2, 59, 23);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}

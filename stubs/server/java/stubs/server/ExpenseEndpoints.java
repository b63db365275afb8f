// Stand-in for the bank's server (see StubServer): expense analyzer endpoints
// (com.i2c.mcpcc.expense.network.ExpenseService). data/expenseanalyzer.json holds the transactions
// of the cards with their receipts (id and file name; the bytes of an uploaded one in Base64, a
// seeded one is drawn) and splits (id "number.sequence", amount), and the chart exports made.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class ExpenseEndpoints {
    public static final String CATEGORY_TRANSACTIONS = "api/getCategoryTransactions";
    public static final String GET_RECEIPT = "api/getTransReceipt";
    public static final String DELETE_RECEIPT = "api/deleteTransReceipt";
    public static final String UPLOAD_RECEIPT = "api/uploadTransReceipt";
    public static final String SPLIT = "api/splitExpense";
    public static final String UNSPLIT_TRANSACTION = "api/unsplitTransaction";
    public static final String UNSPLIT_EXPENSE = "api/unsplitExpense";
    public static final String EXPORT_CHART = "api/exportChartData";

    /** the card or transaction is not one of the signed-in user's */
    public static final String UNKNOWN_TRANSACTION = "E1";
    /** the transaction has no receipt of that id */
    public static final String UNKNOWN_RECEIPT = "E2";
    /** the split amount is not more than 0 and less than what is left of the transaction */
    public static final String BAD_SPLIT_AMOUNT = "E3";
    /** the transaction (or split) to unsplit is not split */
    public static final String NOT_SPLIT = "E4";
    /** the chart export asks for a format the server does not make, or a PNG without the chart */
    public static final String BAD_EXPORT = "E5";

    private static final String REQ = "requestBean.";

    private ExpenseEndpoints() {
    }

    static void register(StubServer s) {
        s.route(CATEGORY_TRANSACTIONS, ExpenseEndpoints::categoryTransactions);
        s.route(GET_RECEIPT, ExpenseEndpoints::getReceipt);
        s.route(DELETE_RECEIPT, ExpenseEndpoints::deleteReceipt);
        s.route(UPLOAD_RECEIPT, ExpenseEndpoints::uploadReceipt);
        s.route(SPLIT, ExpenseEndpoints::split);
        s.route(UNSPLIT_TRANSACTION, ExpenseEndpoints::unsplitTransaction);
        s.route(UNSPLIT_EXPENSE, ExpenseEndpoints::unsplitExpense);
        s.route(EXPORT_CHART, ExpenseEndpoints::exportChart);
    }

    private static JsonObject data(Call c) {
        return c.state.seed("expenseanalyzer").getAsJsonObject();
    }

    /** {requestBean.cardNo} -> {transactions: the card's, receipts without their bytes} */
    static JsonElement categoryTransactions(Call c) throws ApiError {
        String card = ownCard(c);
        JsonArray list = new JsonArray();
        for (JsonElement t : data(c).getAsJsonArray("transactions")) {
            if (card.equals(Json.str(t.getAsJsonObject(), "cardReferenceNo"))) list.add(shown(t.getAsJsonObject()));
        }
        JsonObject out = new JsonObject();
        out.add("transactions", list);
        return out;
    }

    /** {requestBean.transReceiptId, requestBean.traceAuditNo} -> {transReceiptFile: {transReceiptId, value, fileDta}} */
    static JsonElement getReceipt(Call c) throws ApiError {
        JsonObject receipt = receipt(c, transaction(c)).deepCopy();
        byte[] bytes = receipt.has("fileDta") ? Base64.getDecoder().decode(Json.str(receipt, "fileDta")) : drawn(Json.str(receipt, "value"));
        JsonArray fileDta = new JsonArray();
        for (byte b : bytes) fileDta.add(b);
        receipt.add("fileDta", fileDta);
        JsonObject out = new JsonObject();
        out.add("transReceiptFile", receipt);
        return out;
    }

    static JsonElement deleteReceipt(Call c) throws ApiError {
        JsonObject t = transaction(c);
        t.getAsJsonArray("listTransReceipt").remove(receipt(c, t));
        return answer(t);
    }

    /** {requestBean.transReceiptFile (the JPEG), requestBean.traceAuditNo, requestBean.transReceiptFileName}: a new receipt of the transaction */
    static JsonElement uploadReceipt(Call c) throws ApiError {
        JsonObject t = transaction(c);
        JsonObject receipt = new JsonObject();
        receipt.addProperty("transReceiptId", next(c, "nextReceiptId", 700));
        receipt.addProperty("value", c.require("receipt's file name", REQ + "transReceiptFileName"));
        receipt.addProperty("fileDta", c.require("receipt", REQ + "transReceiptFile"));
        t.getAsJsonArray("listTransReceipt").add(receipt);
        return answer(t);
    }

    /** {requestBean.cardNo, traceAuditNo, splitAmount}: a new split of that amount, more than 0 and less than what is left */
    static JsonElement split(Call c) throws ApiError {
        JsonObject t = transaction(c);
        BigDecimal left = new BigDecimal(Json.str(t, "amount"));
        for (JsonElement s : t.getAsJsonArray("listExpenseSplit")) left = left.subtract(new BigDecimal(Json.str(s.getAsJsonObject(), "splitAmount")));
        BigDecimal amount;
        try {
            amount = new BigDecimal(c.require("amount to split", REQ + "splitAmount").trim());
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0 || amount.compareTo(left) >= 0)
            throw new ApiError(BAD_SPLIT_AMOUNT, "The amount to split must be more than 0 and less than " + left.toPlainString() + ".");
        JsonObject split = new JsonObject();
        split.addProperty("splitTransId", next(c, "nextSplitNo", 8100) + ".1");
        split.addProperty("splitAmount", amount.setScale(2).toPlainString());
        t.getAsJsonArray("listExpenseSplit").add(split);
        return answer(t);
    }

    /** {requestBean.cardNo, traceAuditNo}: all splits of the transaction removed */
    static JsonElement unsplitTransaction(Call c) throws ApiError {
        JsonObject t = transaction(c);
        if (t.getAsJsonArray("listExpenseSplit").isEmpty()) throw new ApiError(NOT_SPLIT, "This transaction is not split.");
        t.add("listExpenseSplit", new JsonArray());
        return answer(t);
    }

    /** {requestBean.cardNo, traceAuditNo, splitTransId (its number, before the dot)}: that split removed */
    static JsonElement unsplitExpense(Call c) throws ApiError {
        JsonObject t = transaction(c);
        String id = c.require("split", REQ + "splitTransId");
        for (JsonElement s : t.getAsJsonArray("listExpenseSplit")) {
            if (Json.str(s.getAsJsonObject(), "splitTransId").split("\\.")[0].equals(id)) {
                t.getAsJsonArray("listExpenseSplit").remove(s);
                return answer(t);
            }
        }
        throw new ApiError(NOT_SPLIT, "This split is no longer there.");
    }

    /**
     * {requestBean.graphInfoImage (the chart, PNG), cardNo, exportFormat (CSV: the card's
     * transactions; PNG: the chart), expenseLevelType} -> {fileName, fileData}
     */
    static JsonElement exportChart(Call c) throws ApiError {
        String card = ownCard(c);
        String format = c.require("format", REQ + "exportFormat");
        byte[] file;
        if ("CSV".equals(format)) {
            StringBuilder csv = new StringBuilder("Merchant,Amount,Receipts,Splits\n");
            for (JsonElement e : data(c).getAsJsonArray("transactions")) {
                JsonObject t = e.getAsJsonObject();
                if (!card.equals(Json.str(t, "cardReferenceNo"))) continue;
                csv.append(Json.str(t, "merchantName")).append(',').append(Json.str(t, "amount")).append(',')
                        .append(t.getAsJsonArray("listTransReceipt").size()).append(',').append(t.getAsJsonArray("listExpenseSplit").size()).append('\n');
            }
            file = csv.toString().getBytes(StandardCharsets.UTF_8);
        } else if ("PNG".equals(format) && Json.str(c.params, REQ + "graphInfoImage") != null) {
            file = Base64.getDecoder().decode(Json.str(c.params, REQ + "graphInfoImage"));
        } else {
            throw new ApiError(BAD_EXPORT, "The chart cannot be exported as " + format + ".");
        }
        String name = "expenses_" + card.substring(card.length() - 4) + "." + format.toLowerCase();
        JsonObject export = new JsonObject();
        export.addProperty("cardReferenceNo", card);
        export.addProperty("fileName", name);
        export.addProperty("expenseLevelType", Json.str(c.params, REQ + "expenseLevelType"));
        data(c).getAsJsonArray("exports").add(export);
        JsonObject out = new JsonObject();
        out.addProperty("fileName", name);
        JsonArray fileData = new JsonArray();
        for (byte b : file) fileData.add(b);
        out.add("fileData", fileData);
        return out;
    }

    private static String ownCard(Call c) throws ApiError {
        String user = c.requireUser();
        String card = c.require("card", REQ + "cardNo");
        if (c.state.cardOf(user, card) != null) return card;
        throw new ApiError(UNKNOWN_TRANSACTION, "The card is not one of yours.");
    }

    /** The transaction of requestBean.traceAuditNo, of one of the signed-in user's cards. */
    private static JsonObject transaction(Call c) throws ApiError {
        String user = c.requireUser();
        String id = c.require("transaction", REQ + "traceAuditNo");
        for (JsonElement e : data(c).getAsJsonArray("transactions")) {
            JsonObject t = e.getAsJsonObject();
            if (!id.equals(Json.str(t, "transId"))) continue;
            for (JsonElement card : c.state.cardsOf(user)) {
                if (Json.str(t, "cardReferenceNo").equals(Json.str(card.getAsJsonObject(), "cardReferenceNo"))) return t;
            }
        }
        throw new ApiError(UNKNOWN_TRANSACTION, "The transaction is not one of yours.");
    }

    private static JsonObject receipt(Call c, JsonObject t) throws ApiError {
        String id = c.require("receipt", REQ + "transReceiptId");
        for (JsonElement r : t.getAsJsonArray("listTransReceipt")) {
            if (id.equals(Json.str(r.getAsJsonObject(), "transReceiptId"))) return r.getAsJsonObject();
        }
        throw new ApiError(UNKNOWN_RECEIPT, "The receipt is no longer there.");
    }

    /** {transaction: t as listed} */
    private static JsonObject answer(JsonObject t) {
        JsonObject out = new JsonObject();
        out.add("transaction", shown(t));
        return out;
    }

    private static JsonObject shown(JsonObject t) {
        JsonObject o = t.deepCopy();
        for (JsonElement r : o.getAsJsonArray("listTransReceipt")) r.getAsJsonObject().remove("fileDta");
        return o;
    }

    private static int next(Call c, String counter, int first) {
        int n = data(c).has(counter) ? data(c).get(counter).getAsInt() : first;
        data(c).addProperty(counter, n + 1);
        return n;
    }

    /** A seeded receipt's picture: its file name on paper. */
    private static byte[] drawn(String name) {
        BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 240, 320);
        g.setColor(Color.DARK_GRAY);
        g.drawString(name, 20, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}

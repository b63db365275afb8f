// Stand-in for the bank's server (see StubServer): wireinstructions endpoints. The calls are those of
// com.i2c.mcpcc.network.api.WireService. A card's direct-deposit account is its "dDaNo" in
// data/cards.json; data/wireinstructions.json holds the bank's details that the instructions give
// (routing numbers, SWIFT code, correspondent bank). The instructions are a one-page PDF written here.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class WireInstructionsEndpoints {
    public static final String GET_DIRECT_DEPOSIT_INFO = "api/getDirectDepositInfo";
    public static final String DOWNLOAD_WIRE_INSTRUCTIONS = "api/downloadWireInstructions";

    /** the card has no direct-deposit account */
    public static final String NO_DIRECT_DEPOSIT = "W1";
    /** the instructions were asked for a country the bank gives none for */
    public static final String UNKNOWN_COUNTRY = "W2";

    private WireInstructionsEndpoints() {
    }

    static void register(StubServer s) {
        s.route(GET_DIRECT_DEPOSIT_INFO, WireInstructionsEndpoints::getDirectDepositInfo);
        s.route(DOWNLOAD_WIRE_INSTRUCTIONS, WireInstructionsEndpoints::downloadWireInstructions);
    }

    private static JsonObject bank(Call c) {
        return c.state.seed("wireinstructions").getAsJsonObject();
    }

    /** The signed-in user's card of the request, which must have a direct-deposit account. */
    private static JsonObject depositCard(Call c) throws ApiError {
        JsonObject card = CardsEndpoints.requireCard(c);
        String account = Json.str(card, "dDaNo");
        if (account == null || account.isBlank())
            throw new ApiError(NO_DIRECT_DEPOSIT, "This card has no direct-deposit account.");
        return card;
    }

    /** The card's direct-deposit account number (encrypted as the app decrypts it) and routing number. */
    static JsonElement getDirectDepositInfo(Call c) throws ApiError {
        String account = Json.str(depositCard(c), "dDaNo");
        JsonObject out = new JsonObject();
        out.addProperty("encDDAccountNo", Base64.getEncoder().encodeToString(account.getBytes(StandardCharsets.UTF_8)));
        out.addProperty("routingNumber", Json.str(bank(c), "routingNumber"));
        return out;
    }

    /**
     * The wire instructions of the card for appReqBean.countryCode (USA or IN) as a PDF file. A
     * refusal is answered as the JSON the app reads for it: {responseObject: {responseCode,
     * responseDescription}}.
     */
    static JsonElement downloadWireInstructions(Call c) throws ApiError {
        JsonObject card;
        String country = Json.str(c.params, "appReqBean.countryCode");
        try {
            card = depositCard(c);
            if (!"USA".equals(country) && !"IN".equals(country))
                throw new ApiError(UNKNOWN_COUNTRY, "Wire instructions are not available for that country.");
        } catch (ApiError e) {
            JsonObject refusal = new JsonObject();
            refusal.addProperty("responseCode", e.code);
            refusal.addProperty("responseDescription", e.getMessage());
            JsonObject body = new JsonObject();
            body.add("responseObject", refusal);
            c.answerRaw(body.toString().getBytes(StandardCharsets.UTF_8), "Content-Type", "application/json; charset=utf-8");
            return null;
        }
        JsonObject bank = bank(c);
        String account = Json.str(card, "dDaNo");
        List<String> lines = new ArrayList<>();
        lines.add("Wire instructions (" + ("USA".equals(country) ? "United States" : "India") + ")");
        lines.add("");
        if ("USA".equals(country)) {
            lines.add("Bank: " + Json.str(bank, "bankName"));
            lines.add("Bank address: " + Json.str(bank, "bankAddress"));
            lines.add("Routing number (ACH): " + Json.str(bank, "routingNumber"));
            lines.add("Routing number (wire): " + Json.str(bank, "wireRoutingNumber"));
        } else {
            lines.add("Bank: " + Json.str(bank, "bankName") + ", SWIFT " + Json.str(bank, "swiftCode"));
            lines.add("Correspondent bank: " + Json.str(bank, "correspondentBankName"));
            lines.add("Correspondent bank address: " + Json.str(bank, "correspondentBankAddress"));
        }
        lines.add("Beneficiary: " + Json.str(card, "cardHolderName"));
        lines.add("Account number: " + account);
        lines.add("Reference: card " + Json.str(card, "maskedCardNo"));
        String last4 = account.substring(Math.max(0, account.length() - 4));
        c.answerRaw(pdf(lines), "Content-Type", "application/pdf",
                "Content-Disposition", "attachment; filename=\"WireInstructions_" + country + "_" + last4 + ".pdf\"");
        return null;
    }

    /** A one-page PDF showing the lines in Helvetica. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 56 760 Td\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) table.append(String.format("%010d 00000 n \n", offset));
        write(out, table + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }
}

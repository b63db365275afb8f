// Stand-in for the bank's server (see StubServer): orderSupplementry endpoints. What may be ordered
// for a primary card (link types, card programs, the order's screens and their fields, shipping
// methods, countries and states, whether the address may be changed) is data/ordersupplementry.json;
// the shipping address fields carry the primary card's country and state. An order adds the new
// card (inactive, linked to the primary card) to data/cards.json, shipped to the address entered or
// to the primary card's address, the shipping method's fee paid from the primary card's balance.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class OrderSupplementryEndpoints {
    // com.i2c.mcpcc.orderSupplementry.api.OrderSuppCardService
    public static final String SCREEN_INFO = "api/getSuppCardScreenInfo";
    public static final String ORDER = "api/orderSupplementaryCard";

    /** the card is not one of the signed-in user's primary cards */
    public static final String NOT_ORDERABLE = "S1";
    /** a link type, program, shipping method, country or state that is not offered */
    public static final String NOT_OFFERED = "S2";
    /** the program asks for an identification that is missing */
    public static final String ID_REQUIRED = "S3";
    /** the shipping address is incomplete */
    public static final String ADDRESS_INCOMPLETE = "S4";
    /** the primary card's balance does not cover the shipping fee */
    public static final String LOW_BALANCE = "S5";

    private static final String SEED = "ordersupplementry";
    private static final String INFO = "orderSuppCardInfo.";
    private static final String[] ADDRESS = {"address1", "address2", "city", "state", "country", "zipCode"};

    private OrderSupplementryEndpoints() {
    }

    static void register(StubServer s) {
        s.route(SCREEN_INFO, OrderSupplementryEndpoints::screenInfo);
        s.route(ORDER, OrderSupplementryEndpoints::order);
    }

    /** The offer for the primary card; the shipping address screen's country and state hold the card's. */
    static JsonElement screenInfo(Call c) throws ApiError {
        JsonObject card = primaryCard(c);
        JsonObject info = seed(c).deepCopy();
        info.add("screenInfoBeanList", info.remove("screens"));
        for (JsonElement screen : info.getAsJsonArray("screenInfoBeanList")) {
            for (JsonElement f : screen.getAsJsonObject().getAsJsonArray("procOptFieldList")) {
                JsonObject field = f.getAsJsonObject();
                if ("mblCountry".equals(Json.str(field, "procFieldId"))) field.addProperty("fieldValue", Json.str(card, "country"));
                if ("mblShipState".equals(Json.str(field, "procFieldId"))) field.addProperty("fieldValue", Json.str(card, "state"));
            }
        }
        return info;
    }

    /**
     * Orders the card: the link type, program and holder's name, the identification when the
     * program asks for it, the shipping address (the primary card's when asked for, or when it may
     * not be changed: always for a backup card unless allowEditSBSPAddress, else when
     * shipToPrimaryOnly), and the shipping method (not for a backup card) whose fee the primary card
     * pays. Answers the new card.
     */
    static JsonElement order(Call c) throws ApiError {
        JsonObject primary = primaryCard(c);
        JsonObject offer = seed(c);
        String linkType = Json.str(offered(offer, "cardLinkTypes", "linkId", c.require("card type", INFO + "cardLinkType")), "linkId");
        boolean backup = "B".equals(linkType);
        JsonObject program = offered(offer, "cardPrograms", "cardProgId", c.require("card program", INFO + "mblCardProgram"));
        String firstName = c.require("first name", INFO + "mblFirstName");
        String lastName = c.require("last name", INFO + "mblLastName");

        JsonObject newCard = new JsonObject();
        if (program.get("showIdentificationStep").getAsBoolean()) {
            String idType = Json.str(c.params, INFO + "mblIdentificationType");
            if (idType == null || Json.str(c.params, INFO + "mblIdNumber") == null || !idTypesOf(program).contains(idType))
                throw new ApiError(ID_REQUIRED, "Please give the identification the " + Json.str(program, "cardProgName") + " program asks for.");
            newCard.addProperty("identificationType", idType);
        }

        boolean editable = backup ? "Y".equals(Json.str(offer, "allowEditSBSPAddress")) : "N".equals(Json.str(offer, "shipToPrimaryOnly"));
        JsonObject address = new JsonObject();
        if (!editable || "Y".equals(Json.str(c.params, INFO + "mblAddressSameAsPrimary"))) {
            for (String part : ADDRESS) address.addProperty(part, Json.str(primary, part));
        } else {
            address.addProperty("address1", Json.str(c.params, INFO + "mblShipAddressLine1"));
            address.addProperty("address2", Json.str(c.params, INFO + "mblShipAddressLine2"));
            address.addProperty("city", Json.str(c.params, INFO + "mblShipCity"));
            address.addProperty("state", Json.str(c.params, INFO + "mblShipState"));
            address.addProperty("country", Json.str(c.params, INFO + "mblShipCountry"));
            address.addProperty("zipCode", Json.str(c.params, INFO + "mblShipZip"));
            checkAddress(offer, address);
        }

        BigDecimal fee = BigDecimal.ZERO;
        if (!backup && "Y".equals(Json.str(offer, "selectShippingMethod"))) {
            JsonObject method = offered(offer, "shippingMethods", "key", c.require("shipping method", INFO + "shipMethod"));
            fee = new BigDecimal(Json.str(method.getAsJsonObject("extras"), "fixRate"));
            newCard.addProperty("shippingMethod", Json.str(method, "key"));
        }
        BigDecimal balance = new BigDecimal(Json.str(primary, "availableBalance"));
        if (balance.compareTo(fee) < 0)
            throw new ApiError(LOW_BALANCE, "Your balance does not cover the shipping fee of " + Json.str(primary, "currencySymbol") + fee.toPlainString() + ".");
        primary.addProperty("availableBalance", balance.subtract(fee).toPlainString());

        JsonArray cards = c.state.seedArray("cards");
        int n = cards.size() + 1;
        String masked = Json.str(primary, "maskedCardNo");
        newCard.addProperty("userId", Json.str(primary, "userId"));
        newCard.addProperty("cardReferenceNo", String.valueOf(300000000000L + n));
        newCard.addProperty("cardSerialNo", String.valueOf(8000 + n));
        newCard.addProperty("maskedCardNo", masked.substring(0, masked.length() - 4) + String.format("%04d", 6000 + n));
        newCard.addProperty("cardHolderName", firstName + " " + lastName);
        newCard.addProperty("firstName", firstName);
        newCard.addProperty("lastName", lastName);
        newCard.addProperty("cardProgramId", Json.str(program, "cardProgId"));
        newCard.addProperty("cardProgrameName", Json.str(program, "cardProgName"));
        newCard.addProperty("cardLinkType", linkType);
        newCard.addProperty("parentCardReferenceNo", Json.str(primary, "cardReferenceNo"));
        newCard.addProperty("statusCode", "I");
        newCard.addProperty("cardStatusAbrv", "Inactive");
        newCard.addProperty("isActive", "N");
        newCard.addProperty("isPrimary", false);
        newCard.addProperty("type", Json.str(primary, "type"));
        newCard.addProperty("currencyCode", Json.str(primary, "currencyCode"));
        newCard.addProperty("currencySymbol", Json.str(primary, "currencySymbol"));
        newCard.addProperty("availableBalance", "0.00");
        newCard.add("shippingAddress", address);
        cards.add(newCard);
        JsonObject answer = newCard.deepCopy();
        answer.remove("userId");
        return answer;
    }

    private static void checkAddress(JsonObject offer, JsonObject address) throws ApiError {
        String country = Json.str(address, "country");
        if (Json.str(address, "address1") == null || Json.str(address, "city") == null || Json.str(address, "zipCode") == null || country == null)
            throw new ApiError(ADDRESS_INCOMPLETE, "Please enter the whole shipping address.");
        offered(offer, "countries", "key", country);
        boolean hasStates = false;
        boolean stateFound = false;
        for (JsonElement e : offer.getAsJsonArray("states")) {
            if (!country.equals(Json.str(e.getAsJsonObject(), "id"))) continue;
            hasStates = true;
            stateFound |= Json.str(e.getAsJsonObject(), "key").equals(Json.str(address, "state"));
        }
        if (hasStates && !stateFound) throw new ApiError(ADDRESS_INCOMPLETE, "Please choose the state of the shipping address.");
    }

    private static java.util.List<String> idTypesOf(JsonObject program) {
        java.util.List<String> types = new java.util.ArrayList<>();
        if ("1".equals(Json.str(program, "applyFID")) || "Y".equalsIgnoreCase(Json.str(program, "applyFID"))) types.add("FI");
        if ("1".equals(Json.str(program, "applyDL"))) types.add("DL");
        if ("1".equals(Json.str(program, "applySSN"))) types.add("SSN");
        return types;
    }

    private static JsonObject seed(Call c) {
        return c.state.seed(SEED).getAsJsonObject();
    }

    private static JsonObject offered(JsonObject offer, String list, String idField, String id) throws ApiError {
        for (JsonElement e : offer.getAsJsonArray(list)) {
            if (id.equals(Json.str(e.getAsJsonObject(), idField))) return e.getAsJsonObject();
        }
        throw new ApiError(NOT_OFFERED, "The option you chose is not offered for this card.");
    }

    /** The signed-in user's card of cardReferenceNo, a primary card (not itself linked to another). */
    private static JsonObject primaryCard(Call c) throws ApiError {
        String ref = c.require("card", "cardReferenceNo");
        for (JsonElement e : c.state.cardsOf(c.requireUser())) {
            JsonObject card = e.getAsJsonObject();
            if (ref.equals(Json.str(card, "cardReferenceNo"))) {
                if (Json.str(card, "parentCardReferenceNo") != null)
                    throw new ApiError(NOT_ORDERABLE, "Cards can be ordered for your primary card only.");
                return card;
            }
        }
        throw new ApiError(NOT_ORDERABLE, "Cards can be ordered for your primary card only.");
    }
}

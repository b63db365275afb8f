package com.i2c.mcpcc.orderSupplementry.model;

import com.i2c.mcpcc.base.BaseModel;
import com.i2c.mcpcc.response.ListResponse;
import com.i2c.mobile.base.model.KeyValuePair;

import java.util.List;

/**
 * What the server offers for a card ordered linked to the user's card: the link types, the card
 * programs, the screens of the order and their fields, the shipping methods (when one is to be
 * chosen, selectShippingMethod "Y"), the countries and their states (a state's id is its country's
 * key), and whether the shipping address may be changed (shipToPrimaryOnly "N"; for a backup card
 * allowEditSBSPAddress "Y").
 */
public class OrderSuppScreenResponse extends BaseModel {
    private List<CardLinkType> cardLinkTypes;
    private List<CardProgram> cardPrograms;
    private List<ScreenInfoBeanList> screenInfoBeanList;
    private String selectShippingMethod;
    private List<ListResponse> shippingMethods;
    private String shipToPrimaryOnly;
    private String allowEditSBSPAddress;
    private List<KeyValuePair> countries;
    private List<KeyValuePair> states;

    public List<CardLinkType> getCardLinkTypes() {
        return cardLinkTypes;
    }

    public List<CardProgram> getCardPrograms() {
        return cardPrograms;
    }

    public List<ScreenInfoBeanList> getScreenInfoBeanList() {
        return screenInfoBeanList;
    }

    public String getSelectShippingMethod() {
        return selectShippingMethod;
    }

    public List<ListResponse> getShippingMethods() {
        return shippingMethods;
    }

    public String getShipToPrimaryOnly() {
        return shipToPrimaryOnly;
    }

    public String getAllowEditSBSPAddress() {
        return allowEditSBSPAddress;
    }

    public List<KeyValuePair> getCountries() {
        return countries;
    }

    public List<KeyValuePair> getStates() {
        return states;
    }
}

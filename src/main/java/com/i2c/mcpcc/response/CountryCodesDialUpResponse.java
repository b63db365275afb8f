package com.i2c.mcpcc.response;

import com.i2c.mcpcc.base.BaseModel;

import java.util.List;
import java.util.Map;

/** Payload of api/getCountryCodesWithDialUp: one entry per country (code, name, dial code, currency). */
public class CountryCodesDialUpResponse extends BaseModel {
    private List<Map<String, String>> countryCurrencyDialCodesList;

    public List<Map<String, String>> getCountryCurrencyDialCodesList() {
        return countryCurrencyDialCodesList;
    }

    public void setCountryCurrencyDialCodesList(List<Map<String, String>> list) {
        this.countryCurrencyDialCodesList = list;
    }
}

package com.i2c.mcpcc.iftmanagebnf.datamodels

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mobile.base.model.KeyValuePair

/** The countries the server takes beneficiaries for: key the country's serial number (ccSrNo), value its name. */
data class BnfCountriesResponse(
    var countryList: List<KeyValuePair>? = null
) : BaseModel()

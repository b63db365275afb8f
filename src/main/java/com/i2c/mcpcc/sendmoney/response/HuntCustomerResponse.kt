/*
 * Wraps the Customer records a customer lookup returns, or null.
 */
package com.i2c.mcpcc.sendmoney.response

import com.i2c.mcpcc.base.BaseModel

class HuntCustomerResponse(
    var customersList: List<Customer>? = null
): BaseModel()

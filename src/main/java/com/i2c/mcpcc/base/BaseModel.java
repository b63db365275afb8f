package com.i2c.mcpcc.base;

import java.io.Serializable;

/** Parent of the app's server models (also the payload type of calls whose payload is not read). */
public class BaseModel implements Serializable {
    public BaseModel() {
    }
}

package com.i2c.mcpcc.cardenrollment.model;

import com.i2c.mcpcc.base.BaseModel;

import java.util.List;

/**
 * The server's answer to a started card enrolment: the screens that follow, and how the security
 * deposit may be paid (secureCardPaymntMthds: "A" from a bank account, "C" by card, "B" both).
 */
public class EnrollmentResponse extends BaseModel {
    private List<EnrScreenBean> screenInfoBeanList;
    private String secureCardPaymntMthds;

    public List<EnrScreenBean> getScreenInfoBeanList() {
        return screenInfoBeanList;
    }

    public String getSecureCardPaymntMthds() {
        return secureCardPaymntMthds;
    }
}

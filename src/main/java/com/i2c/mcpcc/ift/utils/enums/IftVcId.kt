package com.i2c.mcpcc.ift.utils.enums

/** The vc ids of the inter-funds-transfer screens and dialogs. */
enum class IftVcId(val vcId: String) {
    IFT_MANAGE_BENEFICIARY("IftManageBeneficiary"),
    IFT_ADD_BNF_COUNTRY("IftAddBnfCountry"),
    IFT_PERSONAL_DETAIL("IftPersonalDetail"),
    IFT_EDIT_BNF_DIALOG("IftEditBnfDialog"),
    IFT_MANAGE_PROFILE_DIALOG("IftManageProfileDialog"),
    NO_PROC_OPT_CONFIGURED_DIALOG("NoProcOptConfiguredDialog")
}

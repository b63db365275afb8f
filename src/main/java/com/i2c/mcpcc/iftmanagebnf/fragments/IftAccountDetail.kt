package com.i2c.mcpcc.iftmanagebnf.fragments

import com.i2c.mcpcc.fragment.MCPBaseFragment

/** The beneficiary's account-detail screen of m_IftMngBeneficiary (named by the transfer review; its screen is not in this app's sources). */
class IftAccountDetail : MCPBaseFragment()

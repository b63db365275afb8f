package com.i2c.mcpcc.loadfundsinglecurrency.fragments;

import com.i2c.mcpcc.fragment.MCPBaseFragment;

/** Load funds: the review of the load (LoadFndsAmtInput jumps here by this class's name). */
public class LoadFndsCCardReview extends MCPBaseFragment {
}

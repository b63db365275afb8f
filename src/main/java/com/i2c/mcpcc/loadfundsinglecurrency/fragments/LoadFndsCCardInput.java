package com.i2c.mcpcc.loadfundsinglecurrency.fragments;

import com.i2c.mcpcc.fragment.MCPBaseFragment;

/** Load funds by credit card: the card's details (LoadFndsAmtInput jumps here by this class's name). */
public class LoadFndsCCardInput extends MCPBaseFragment {
}

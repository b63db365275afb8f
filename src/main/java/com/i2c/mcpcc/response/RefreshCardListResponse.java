package com.i2c.mcpcc.response;

import com.i2c.mcpcc.base.BaseModel;
import com.i2c.mcpcc.model.CardDao;

import java.util.List;

/** Payload of api/cards/refresh: the user's cards as they are now. */
public class RefreshCardListResponse extends BaseModel {
    private List<CardDao> cardsList;

    public List<CardDao> getCardsList() {
        return cardsList;
    }

    public void setCardsList(List<CardDao> cardsList) {
        this.cardsList = cardsList;
    }
}

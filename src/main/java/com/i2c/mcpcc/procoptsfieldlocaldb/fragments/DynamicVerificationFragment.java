package com.i2c.mcpcc.procoptsfieldlocaldb.fragments;

import com.i2c.mcpcc.fragment.DynamicFormFragment;
import com.i2c.mcpcc.model.CardDao;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * A form screen that verifies the user (or collects fields) for the card currentCard and sends
 * the form to the server with sendApiRequest(action, request, callback): POST api/{action} with the
 * request as the JSON body; the callback gets the answer.
 */
public abstract class DynamicVerificationFragment extends DynamicFormFragment {

    /** The card the verification is for. */
    public CardDao currentCard;

    /** Retrofit interface of the generic form calls. */
    public interface GenericFormService {
        @POST("api/{action}")
        Call<com.i2c.mobile.base.networking.response.ServerResponse<Map<String, Object>>> send(
                @Path(value = "action", encoded = true) String action, @Body Object request);
    }

    public CardDao getCurrentCard() {
        return currentCard;
    }

    public void setCurrentCard(CardDao currentCard) {
        this.currentCard = currentCard;
    }

    /** Sends the request to api/{action}; the answer goes to the callback. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sendApiRequest(String action, Object request, Callback callback) {
        Call call = com.i2c.mobile.base.manager.AppManager.getServiceManager()
                .getService(GenericFormService.class).send(action, request);
        call.enqueue(callback);
    }

    public boolean isFilterEnabled() {
        return false;
    }

    public void onVCStateRestored() {
    }
}

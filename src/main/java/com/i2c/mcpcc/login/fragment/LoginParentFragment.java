package com.i2c.mcpcc.login.fragment;

import com.i2c.mcpcc.api.ApiService;
import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.gcm.DeviceIdHelper;
import com.i2c.mcpcc.locator.ServiceLocator;
import com.i2c.mcpcc.login.model.LoginRequest;
import com.i2c.mcpcc.login.model.LoginResponse;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.session.AppSession;
import com.i2c.mcpcc.utils.MCPMethods;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.networking.callback.RetrofitCallback;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;
import com.i2c.mobile.base.util.BaseMethods;

import java.util.List;

/**
 * Base of the screens that sign the user in. signInUser sends the request (user id and password
 * missing from it are taken from the module's data "userId" / "password"), keeps the profile and
 * the cards in the session, tells onLoginSuccess and opens the first step the sign-in asks for
 * (login setup flags, e.g. a forced password change), else the home screen; a refusal goes to
 * onLoginFail.
 */
public abstract class LoginParentFragment extends MCPBaseFragment {

    public void signInUser(final LoginRequest loginRequest) {
        if (moduleContainerCallback != null) {
            if (BaseMethods.isNullOrEmptyString(loginRequest.getUserId())) {
                loginRequest.setUserId(moduleContainerCallback.getData("userId"));
            }
            if (BaseMethods.isNullOrEmptyString(loginRequest.getPassword())) {
                loginRequest.setPassword(moduleContainerCallback.getData("password"));
            }
        }
        if (loginRequest.getDeviceId() == null && activity != null) {
            loginRequest.setDeviceId(DeviceIdHelper.getDeviceId(activity));
        }
        final ApiService service = AppManager.getServiceManager().getService(ApiService.class);
        showProgressDialog();
        service.signIn(loginRequest).enqueue(new RetrofitCallback<ServerResponse<LoginResponse>>(activity) {
            @Override
            protected void onSuccess(ServerResponse<LoginResponse> response) {
                AppSession.getInstance().setLoginResponse(response == null ? null : response.getResponsePayload());
                ServiceLocator.getInstance().setConfig(response == null || response.getResponsePayload() == null ? null : response.getResponsePayload().getConfig());
                service.getCards().enqueue(new RetrofitCallback<ServerResponse<List<CardDao>>>(activity) {
                    @Override
                    protected void onSuccess(ServerResponse<List<CardDao>> cards) {
                        hideProgressDialog();
                        AppSession.getInstance().setCardList(cards == null ? null : cards.getResponsePayload());
                        LoginResponse login = AppSession.getInstance().getLoginResponse();
                        if (login != null) {
                            CacheManager.getInstance().setPwdExpireDays(login.getPwdExpireDays());
                            CacheManager.getInstance().setIsCallAchPlaidApi(login.getIsCallAchPlaidApi());
                            CacheManager.getInstance().setShowNachaFundTransferNote(login.getShowNachaFundTransferNote());
                            ServiceLocator.getInstance().setLoginSetupFlags(login.getLoginSetupFlags());
                        }
                        onLoginSuccess(loginRequest);
                        MCPMethods.continueLoginSetupFlow(activity, LoginParentFragment.this);
                    }

                    @Override
                    protected void onError(ResponseCodes responseCodes) {
                        hideProgressDialog();
                        super.onError(responseCodes);
                        onLoginFail(responseCodes);
                    }
                });
            }

            @Override
            protected void onError(ResponseCodes responseCodes) {
                hideProgressDialog();
                super.onError(responseCodes);
                onLoginFail(responseCodes);
            }
        });
    }

    /** Signed in; the first setup step or the home screen opens right after this returns. */
    public void onLoginSuccess(LoginRequest loginRequest) {
    }

    /** The server refused the sign-in (RetrofitCallback has shown its message already). */
    public void onLoginFail(ResponseCodes responseCode) {
    }
}

/*
 * Drives push provisioning by combining WalletCardSupport's backend requests with the tap-and-pay
 * client and PushProvisionActivity. init has to run first: it checks that the SDK is initialized,
 * clears the cached session data and stores the context and client that later calls use. startPush
 * reads the account flag, then checkIdentity and verifyDevice fill walletAccountId and deviceId
 * before onSupported; resumeProvision launches wallet creation, and when that succeeds the
 * identity check runs again. fetchPushData and deleteCard hand off to this package's callback
 * classes, which read the context, client and ids from this object.
 */
package wallet.push.provision;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tapandpay.issuer.TokenInfo;
import com.bramevel.mcpsdk.pushprovisioning.activity.PushProvisionActivity;
import com.bramevel.mcpsdk.utils.Methods;

import app.model.Channel;
import app.model.PaymentRequest;
import app.model.UserAccount;
import app.sdk.core.provision.listener.CardListListener;
import app.sdk.core.provision.listener.CreateListener;
import app.sdk.core.provision.listener.ErrorListener;
import app.sdk.core.provision.listener.StatusListener;
import app.sdk.core.provision.listener.TokenListListener;
import app.sdk.core.provision.listener.TokenListener;
import app.sdk.core.provision.model.WalletCard;
import app.sdk.core.provision.model.WalletConfig;
import app.session.SessionManager;
import wallet.push.callback.ProvisionListener;
import g.i.a.c.g.e_2;

import java.util.ArrayList;
import java.util.List;

public class PushProvisionManager extends WalletCardSupport implements  PushSession, ProvisionService {
  /**
   * Counts resumeProvision launches for the lifetime of this instance; nothing in this class
   * resets it.
   */
  private transient int count = 0;
  /**
   * Set by init from the WalletConfig. It is package-visible so the callback classes can give it
   * to PushProvisionActivity.
   */
  transient e_2 tapAndPayClient;
  /**
   * Holds the last arguments given to refreshTokens. fetchCards reads them, including when it
   * reruns after wallet creation, and they are null before the first refreshTokens call.
   */
  private transient String cardId;
  private transient List<String> deletedCards;
  private transient String authToken;
  /**
   * Filled by checkIdentity from its task result. TokenListCallback passes it to fetchCardDetail,
   * which stops with MWI while it is null or empty.
   */
  transient String walletAccountId;
  /**
   * Filled by verifyDevice, which only runs after walletAccountId was set, and read the same way
   * as walletAccountId.
   */
  transient String deviceId;
  /**
   * Stored by init and used by this class and the callbacks to start PushProvisionActivity.
   */
  transient Context context;

  /**
   * Adapts a StatusListener to the ErrorListener that PushProvisionActivity gets for the
   * createWallet action. Errors pass through unchanged, and the text given to onSuccess is
   * dropped.
   */
  private ErrorListener createPushListener(StatusListener listener) {
    return new ErrorListener() {
      @Override
      public void onError(String errorCode, String errorMsg) {
        listener.onError(errorCode, errorMsg);
      }

      @Override
      public void onSuccess(String errorMsg) {
        // the wallet now exists: the check goes on to the device and reports to the listener
        checkIdentity(listener);
      }
    };
  }

  /**
   * Listener for startCreate. When its a() runs, the caller's CreateListener hears onSuccess
   * first; then the card list is rebuilt with the arguments stored by refreshTokens and sent to
   * the stored TokenListener.
   */
  private g.i.a.c.g.d.a createWalletListener(CreateListener listener) {
    return new g.i.a.c.g.d.a() {
      @Override
      public void a() {
        listener.onSuccess();
        // Clearing is needed because fetchActiveTokens answers from cached channels whenever any
        // exist; without it, the card list would come from the cache instead of the backend.
        SessionManager.getInstance().clear();
        fetchCards();
      }
    };
  }

  /**
   * Looks up the stored card ids, then loads the device's tokens and merges both with
   * mapCardsByTokens. The result, and every error from either step, goes to the stored callback;
   * only onCards matters here, so the account is ignored.
   */
  private void fetchCards() {
    fetchActiveTokens(cardId, deletedCards, authToken, new CardListListener() {
      @Override
      public void onAccount(UserAccount userAccount) {

      }

      @Override
      public void onCards(List<Channel> channels) {
        loadTokens(new TokenListListener() {
          @Override
          public void onTokens(List<PaymentRequest> paymentInfo) {
            List<WalletCard> cards = mapCardsByTokens(paymentInfo, channels);
            callback.onSuccess(cards);
          }

          @Override
          public void onError(String errorCode, String errorMessage) {
            callback.onError(errorCode, errorMessage);
          }
        });
      }

      @Override
      public void onError(String errorCode, String errorMessage) {
        callback.onError(errorCode, errorMessage);
      }
    });
  }

  /**
   * Here 15009 leads to onNotSupported, while checkIdentity treats the same code as identity
   * required.
   */
  private void verifyDevice(StatusListener listener) {
    tapAndPayClient.j().b(task -> {
      if (task.r()) {
        // The task result is kept as deviceId before onSupported, so both ids are set when the
        // listener hears it.
        deviceId = task.n();
        listener.onSupported(PushProvisionManager.this);
      } else {
        ApiException e = (ApiException) task.m();
        // 15002 gives onNotConfigured here as well; every code other than 15002 and 15009 goes to
        // onError with the numeric code as text.
        if (e.getStatusCode() == 15002) {
          listener.onNotConfigured(PushProvisionManager.this);
        } else if (e.getStatusCode() == 15009) {
          listener.onNotSupported(PushProvisionManager.this);
        } else {
          listener.onError(String.valueOf(e.getStatusCode()), e.getMessage());
        }
      }
    });
  }

  /**
   * Reads the device's tokens and copies seven values of each TokenInfo into a new PaymentRequest.
   * findToken and mapCardsByTokens then compare merchantId with a channel item's value and
   * transactionId with a card's last four characters, and write serviceId into the matched card or
   * item.
   */
  final void loadTokens(TokenListListener callback) {
    // A new list is made on each call and is only handed on when the task succeeds; an empty
    // result still reaches onTokens as an empty list.
    List<PaymentRequest> paymentInfo = new ArrayList<>();
    tapAndPayClient.a().b(task -> {
      if (task.r()) {
        for (TokenInfo tokenInfo : task.n()) {
          PaymentRequest info = new PaymentRequest();
          info.setServiceId(String.valueOf(tokenInfo.b1()));
          info.setNote(tokenInfo.X0());
          info.setTransactionId(tokenInfo.W0());
          info.setReserved(tokenInfo.V0());
          info.setRetryCount(tokenInfo.Z0());
          info.setTimeoutSeconds(tokenInfo.a1());
          info.setMerchantId(tokenInfo.Y0());

          paymentInfo.add(info);
        }
        callback.onTokens(paymentInfo);
      } else {
        // The failure is expected to carry an ApiException, and its status code becomes the error
        // code string.
        ApiException e = (ApiException) task.m();
        callback.onError(String.valueOf(e.getStatusCode()), e.getMessage());
      }
    });
  }

  /**
   * First of the two chained checks: success stores walletAccountId and continues to verifyDevice,
   * so onSupported never comes before both ids are set.
   */
  private void checkIdentity(StatusListener listener) {
    tapAndPayClient.b().b(task -> {
      if (task.r()) {
        walletAccountId = task.n();
        verifyDevice(listener);
      } else {
        ApiException e = (ApiException) task.m();
        // Both codes give onNotConfigured; any other failure goes to onError with the status code
        // as text.
        if (e.getStatusCode() == 15002 || e.getStatusCode() == 15009) {
          listener.onNotConfigured(PushProvisionManager.this);
        } else {
          listener.onError(String.valueOf(e.getStatusCode()), e.getMessage());
        }
      }
    });
  }
  /**
   * Uses fetchActiveTokens only for its account callback and ignores the card list. The email
   * field carries the enblGoogleProvflow value from configParamMap; only "Y" continues to
   * checkIdentity, while an absent, empty or other value gives onNotAllowed.
   */
  @Override
  public void startPush(String cardId, List<String> deletedCards, String authToken, StatusListener listener) {
    fetchActiveTokens(cardId, deletedCards, authToken, new CardListListener() {
      @Override
      public void onAccount(UserAccount userAccount) {
        if (!Methods.isNullOrEmpty(userAccount.getEmail()) && "Y".equals(userAccount.getEmail())) {
          checkIdentity(listener);
        } else {
          listener.onNotAllowed(PushProvisionManager.this);
        }
      }

      @Override
      public void onCards(List<Channel> cards) {

      }

      @Override
      public void onError(String errorCode, String errorMessage) {
        listener.onError(errorCode, errorMessage);
      }
    });
  }


  /**
   * Looks up only cardRefNo, with no deleted cards, and TokenFetchCallback continues the chain.
   * Unlike deleteCard, it reuses a cached card list.
   */
  @Override
  public void fetchPushData(String cardRefNo, String authToken, ErrorListener listener, ProvisionListener provisionListener) {
    List<String> deletedCards = new ArrayList<>();
    fetchActiveTokens(cardRefNo, deletedCards, authToken, new TokenFetchCallback(this, listener, cardRefNo, authToken, provisionListener));
  }

  @Override
  public void deleteCard(String cardId, String authToken, ErrorListener listener, ProvisionListener provisionListener) {
    List<String> deletedCards = new ArrayList<>();
    // Clearing the cache makes fetchActiveTokens ask the backend, so the tokens matched for
    // deletion come from a fresh card list.
    SessionManager.getInstance().clear();
    fetchActiveTokens(cardId, deletedCards, authToken, new DeleteFetchCallback(this, listener));
  }

  /**
   * checkInitialized throws before anything is stored when the SDK is not initialized. The session
   * cache is cleared so that card lookups start from the backend.
   */
  @Override
  public PushSession init(Context context, WalletConfig walletConfig) {
    checkInitialized();
    SessionManager.getInstance().clear();
    this.context = context;
    this.tapAndPayClient = walletConfig.getTapAndPayClient();
    return this;
  }

  /**
   * TokenListener from the last refreshTokens call; fetchCards reports to it.
   */
  private transient TokenListener callback;
  /**
   * Stores its arguments before fetching so that a later successful startCreate can rerun the same
   * lookup. A second call replaces the first call's values and listener.
   */
  @Override
  public void refreshTokens(String cardId, List<String> deletedCards, String authToken, TokenListener callback) {
    this.cardId = cardId;
    this.deletedCards = deletedCards;
    this.authToken = authToken;
    this.callback = callback;
    fetchCards();
  }

  /**
   * The CreateListener is wrapped by createWalletListener, which on completion also refreshes the
   * card list using the fields set by refreshTokens.
   */
  @Override
  public void startCreate(CreateListener listener) {
    tapAndPayClient.i(createWalletListener(listener));
  }

  // Wallet creation is attempted at most three times.
  @Override
  public void resumeProvision(StatusListener listener) {
    // With count at 0, 1 and 2 the activity starts. From the fourth call on, onNotSupported is
    // sent instead.
    if(count>2){
      listener.onNotSupported(PushProvisionManager.this);
      return;
    }
    count++;
    Intent webIntent = new Intent(context, PushProvisionActivity.class);
    webIntent.putExtra("action", "createWallet");
    // Each call stores a fresh wrapper in the static fields before the activity starts, replacing
    // the listener and client of any earlier request.
    PushProvisionActivity.listener = createPushListener(listener);
    PushProvisionActivity.tapAndPayClient = tapAndPayClient;
    context.startActivity(webIntent);
  }
}

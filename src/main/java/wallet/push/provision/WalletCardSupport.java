/*
 * Backend requests and matching logic shared by PushProvisionManager. fetchActiveTokens turns the
 * card list response into Channel objects through parseCardList and caches them in SessionManager;
 * fetchCardDetail validates a card and then fetches its provisioning payload through
 * parseCardDetail. findToken, mapCardsByTokens and mapCardsByLast4 pair device tokens with those
 * channels. Every request splits the comma-separated auth token: the first part goes into the
 * request data as provisioningReqBean.authToken, and the second is passed to buildRequestParams.
 */
package wallet.push.provision;

import com.bramevel.mcpsdk.asynctask.SessionTask;
import com.bramevel.mcpsdk.utils.CardStatus;
import com.bramevel.mcpsdk.utils.Methods;

import app.sdk.core.SslConfigManager;
import app.callback.ResultCallback;
import app.model.CardForm;
import app.model.Channel;
import app.model.ChannelItem;
import app.model.PaymentRequest;
import app.model.UserAccount;
import app.model.VerificationInfo;
import app.model.VerificationResponse;
import app.sdk.core.provision.listener.CardListListener;
import app.sdk.core.provision.listener.PushResultListener;
import app.sdk.core.provision.model.WalletCard;
import app.request.BaseRequest;
import app.session.SessionManager;
import wallet.push.callback.ProvisionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletCardSupport {
  /**
   * Returns the text before the first comma, or the whole string when there is none; "abc,xyz"
   * gives "abc".
   */
  private String firstPart(String value) {
    String[] tokens = value.split(",");
    return tokens[0];
  }

  /**
   * Keeps the channels whose id equals a requested id, in the order of the id list. Ids with no
   * channel are skipped, so ids [A, B] against channels [B, C] give [B], and an id listed twice
   * adds its channel twice.
   */
  private List<Channel> matchCards(List<String> cardRefIds, List<Channel> channels) {
    List<Channel> result = new ArrayList<>();
    for(String id:cardRefIds){
      for(Channel channel:channels){
        if(id.equals(channel.getId())){
          result.add(channel);
        }
      }
    }
    return result;
  }

  /**
   * Returns the part after the comma only when the split yields exactly two parts. "a,b" gives
   * "b", while "a", "a,b,c" and "a," give null, the last because split drops trailing empty
   * strings.
   */
  private String secondPart(String value) {
    String[] tokens = value.split(",");
    return tokens.length == 2?tokens[1]:null;
  }

  /**
   * Every key is required. The first missing one throws, which is logged, and null is returned.
   */
  private CardForm parseCardDetail(JSONObject jsonObject){
    CardForm cardInfo=new CardForm();
    try {
      // Each value is stored under a setter named unlike its key: addressStreet1 into setFullName,
      // cardholderName into setCvv, networkPayLoadData into setLabel and so on, so readers of
      // CardForm have to use this mapping.
      cardInfo.setFullName(jsonObject.getString("addressStreet1"));
      cardInfo.setCardNumber(jsonObject.getString("addressStreet2"));
      cardInfo.setExpiryDate(jsonObject.getString("billCountryCode"));
      cardInfo.setCvv(jsonObject.getString("cardholderName"));
      cardInfo.setZipExtension(jsonObject.getString("cardSuffix"));
      cardInfo.setBirthDate(jsonObject.getString("cardType"));
      cardInfo.setPostalCode(jsonObject.getString("city"));
      cardInfo.setMask(jsonObject.getString("networkActivationData"));
      cardInfo.setCityName(jsonObject.getString("networkId"));
      cardInfo.setLabel(jsonObject.getString("networkPayLoadData"));
      cardInfo.setStateName(jsonObject.getString("paymentCryptoData"));
      cardInfo.setFormat(jsonObject.getString("stateCode"));
      cardInfo.setCountryCode(jsonObject.getString("zipCode"));
    } catch (JSONException ex) {
      Methods.logException("Error",ex);
      return null;
    }
    return cardInfo;
  }


  /**
   * Account and channels are set on the result only after the whole list parses; a JSONException
   * is logged and leaves both unset. configParamMap is optional, while cardInfoBeanList and every
   * card and token key are required.
   */
  private VerificationInfo parseCardList(JSONObject jsonObject){
    VerificationInfo verificationInfo = new VerificationInfo();
    UserAccount account = new UserAccount();
    List<Channel> channels = new ArrayList<>();
    try {
      if (jsonObject.has("configParamMap")) {
        JSONObject configMap = jsonObject.getJSONObject("configParamMap");
        if (configMap.has("enblSamsungProvflow")) {
          // The two flags are kept in the phone and email fields; startPush reads email and
          // proceeds only on "Y".
          account.setPhone(configMap.getString("enblSamsungProvflow"));
        }
        if (configMap.has("enblGoogleProvflow")) {
          account.setEmail(configMap.getString("enblGoogleProvflow"));
        }
      }
      JSONArray array = jsonObject.getJSONArray("cardInfoBeanList");
      for (int i = 0; i < array.length(); i++) {
        List<ChannelItem> infoList = new ArrayList<>();
        JSONObject card = array.getJSONObject(i);
        Channel info = new Channel();
        info.setName(card.getString("cardDisplayName"));
        info.setId(card.getString("cardReferenceNo"));
        // The lastFourOfCardNo value is kept as type, and matching later takes its last four
        // characters.
        info.setType(card.getString("lastFourOfCardNo"));
        JSONArray tokens = card.getJSONArray("cardTokensList");
        for (int j = 0; j < tokens.length(); j++) {
          JSONObject token = tokens.getJSONObject(j);
          ChannelItem item = new ChannelItem();
          // tokenRefId becomes the item value that findToken and mapCardsByTokens compare with a
          // device token's merchantId. tokenStatus becomes the label, which findToken overwrites
          // when it matches.
          item.setPlaceholder(token.getString("boundDeviceIdx"));
          item.setValue(token.getString("tokenRefId"));
          item.setKey(token.getString("switchType"));
          item.setHint(token.getString("tokenNo"));
          item.setLabel(token.getString("tokenStatus"));
          infoList.add(item);
        }
        info.setItems(infoList);
        channels.add(info);
      }
      verificationInfo.setAccount(account);
      verificationInfo.setChannels(channels);
    } catch (JSONException ex) {
      Methods.logException("Error", ex);
    }
    return verificationInfo;
  }

  /**
   * Writes the service id to the first card with the channel's reference number and stops. When it
   * is called again for the same card, the later token replaces the earlier one.
   */
  private void assignToken(List<WalletCard> cards, Channel channel, PaymentRequest request) {
    for(WalletCard card:cards){
      if(card.getCardRefNo().equals(channel.getId())){
        card.setToken(request.getServiceId());
        return;
      }
    }
  }

  /**
   * Optional flags for the payload request: null leaves the field out, true sends "Y" and false
   * sends "N".
   */
  protected Boolean appLoginOk;
  protected Boolean otpChecked;

  /**
   * Builds one WalletCard per channel with the NA status label. Then, for each device token and
   * every channel item, it sets the card's token to the token's serviceId when they match: an item
   * with a value matches on merchantId, and an item without one matches when transactionId equals
   * the last four characters of the channel's type. Later matches overwrite earlier ones, and a
   * type shorter than four characters throws StringIndexOutOfBoundsException.
   */
  protected List<WalletCard> mapCardsByTokens(List<PaymentRequest> paymentInfo, List<Channel> channels) {
    List<WalletCard> cards = new ArrayList<>();
    for (Channel info:channels) {
      WalletCard card = new WalletCard();
      card.setCardRefNo(info.getId());
      card.setName(info.getName());
      card.setLast4(info.getType());
      card.setToken(CardStatus.getStatusLabel("NA"));
      cards.add(card);
    }
    for (PaymentRequest request:paymentInfo) {
      for (Channel info : channels) {
        for (ChannelItem item : info.getItems()) {
          // The text "null" counts as no value, the same as a Java null.
          if (item.getValue() != null && !item.getValue().equals("null")) {
            if (request.getMerchantId().equals(item.getValue())) {
              assignToken(cards, info, request);
            }
          }else if(request.getTransactionId().equals(info.getType().substring(info.getType().length()-4))){
            assignToken(cards, info, request);
          }
        }
      }
    }
    return cards;
  }

  /**
   * Matches only on the last four characters and ignores the items. Each device token goes to the
   * first channel with those characters, so of two cards ending in "1234" only the earlier one in
   * the list receives tokens.
   */
  protected List<WalletCard> mapCardsByLast4(List<PaymentRequest> paymentInfo, List<Channel> channels) {
    List<WalletCard> cards = new ArrayList<>();
    for (Channel info:channels) {
      WalletCard card = new WalletCard();
      card.setCardRefNo(info.getId());
      card.setName(info.getName());
      card.setLast4(info.getType());
      card.setToken(CardStatus.getStatusLabel("NA"));
      cards.add(card);
    }
    for (PaymentRequest request:paymentInfo) {
      for (Channel info : channels) {
        if(request.getTransactionId().equals(info.getType().substring(info.getType().length()-4))){
          assignToken(cards, info, request);
          break;
        }
      }
    }
    return cards;
  }

  // Validates the card first, then requests the wallet provisioning payload for it.
  void fetchCardDetail(String cardRefNo, String authToken, String walletAccountId, String deviceId, String cryptoType, String walletType,ProvisionListener listener,PushResultListener pushResultListener) {

    // Checked before any request; both ids come from the device checks in PushProvisionManager.
    if(Methods.isNullOrEmpty(walletAccountId)||Methods.isNullOrEmpty(deviceId)){
      pushResultListener.onError("MWI","Missing or invalid wallet infromation");
      return;
    }
    // Data for the fetchCardDetailForSdk validation request: the card reference under two keys,
    // the client key, the first token of the server URL as app id, and the first part of the auth
    // token.
    ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<>();
    dataMap.put("provisioningReqBean.cardReferenceNo", cardRefNo);
    dataMap.put("cardReferenceNo", cardRefNo);
    dataMap.put("provisioningReqBean.clientKey", SslConfigManager.getInstance().getClientKey());
    dataMap.put("provisioningReqBean.clientAppID", Methods.getFirstToken(SslConfigManager.getInstance().getServerUrl()));
    dataMap.put("provisioningReqBean.authToken", firstPart(authToken));
    dataMap.put("walletType", walletType);
    ResultCallback callback1 = new ResultCallback() {
      @Override
      public void onResult(Object result) {
        if (result != null) {
          VerificationResponse response = (VerificationResponse) result;
          // Only "00" leads to the payload request. "ADAUHE" goes to the ProvisionListener's
          // onFailure and any other code to its onMessage; in those two cases pushResultListener
          // hears nothing, and a null result gives GE on pushResultListener.
          if ("00".equals(response.getResponseCode())) {
            ConcurrentHashMap<String, String> dataMap2 = new ConcurrentHashMap<>();
            dataMap2.put("provisioningReqBean.clientKey", SslConfigManager.getInstance().getClientKey());
            dataMap2.put("provisioningReqBean.authToken", firstPart(authToken));
            dataMap2.put("provisioningReqBean.cryptoType", cryptoType);
            dataMap2.put("provisioningReqBean.clientWalletAccountID", walletAccountId);
            dataMap2.put("provisioningReqBean.clientDeviceID", deviceId);
            dataMap2.put("provisioningReqBean.clientAppID", Methods.getFirstToken(SslConfigManager.getInstance().getServerUrl()));
            dataMap2.put("cardReferenceNo", cardRefNo);
            dataMap2.put("provisioningReqBean.cardReferenceNo", cardRefNo);
            dataMap2.put("provisioningReqBean.walletType", walletType);
            if(appLoginOk!=null){
              dataMap2.put("provisioningReqBean.appLoginSuccessful",appLoginOk?"Y":"N");
            }
            if(otpChecked!=null){
              dataMap2.put("provisioningReqBean.otpValidationPerformed",otpChecked?"Y":"N");
            }
            ResultCallback callback2 = new ResultCallback() {
              @Override
              public void onResult(Object result) {
                if (result != null) {
                  VerificationResponse response = (VerificationResponse) result;
                  if ("00".equals(response.getResponseCode())) {
                    // The payload is expected to be a JSONObject; a missing key makes
                    // parseCardDetail return null, which is reported as GE.
                    CardForm cardInfo=parseCardDetail((JSONObject) response.getPayload());
                    if (cardInfo != null) {
                      pushResultListener.onCardDetail(cardInfo);
                    } else {
                      pushResultListener.onError("GE", "Some Error Occurred");
                    }
                  } else {
                    pushResultListener.onError(response.getResponseCode(), response.getResponseDescription());
                  }
                } else {
                  pushResultListener.onError("GE", "Some Error Occurred");
                }
              }
            };
            BaseRequest request = Methods.buildRequestParams("fetchSDKWalletProvPayload.action", secondPart(authToken), dataMap2);
            new SessionTask(callback2,null).execute(new BaseRequest[]{request});
          } else if ("ADAUHE".equals(response.getResponseCode())){
            listener.onFailure(response.getResponseCode(), response.getResponseDescription());
          } else {
            listener.onMessage("Provided details do not match with system records");
          }
        } else {
          pushResultListener.onError("GE", "Some Error Occurred");
        }
      }
    };
    BaseRequest request1 = Methods.buildRequestParams("fetchCardDetailForSdk.action", secondPart(authToken), dataMap);
    // The payload request is built only inside callback1, so it never starts unless this
    // validation returns "00".
    new SessionTask(callback1,listener).execute(new BaseRequest[]{request1});
  }

  /**
   * The id list is cardId followed by deletedCards. When SessionManager holds any channels, both
   * callbacks are answered at once from the cache with no request, and ids missing from the cache
   * simply give no channel; otherwise one request asks for all ids and fills the cache. When
   * onAccount is called, it comes before onCards in both paths.
   */
  protected void fetchActiveTokens(String cardId, List<String> deletedCards, String authToken, CardListListener listener) {
    List<String> cardReferenceIds = new ArrayList<>();
    cardReferenceIds.add(cardId);
    cardReferenceIds.addAll(deletedCards);

    if (SessionManager.getInstance().getChannels() != null && !SessionManager.getInstance().getChannels().isEmpty()) {
      listener.onAccount(SessionManager.getInstance().getAccount());
      listener.onCards(matchCards(cardReferenceIds, SessionManager.getInstance().getChannels()));
    } else {
      StringBuilder cardList = new StringBuilder();
      ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<>();
      dataMap.put("provisioningReqBean.clientKey", SslConfigManager.getInstance().getClientKey());
      dataMap.put("provisioningReqBean.authToken", firstPart(authToken));
      // The first id, cardId, is also sent as the single reference number.
      dataMap.put("provisioningReqBean.cardReferenceNo", cardReferenceIds.get(0));
      // Every id is followed by a comma, so [A, B] is sent as "A,B,".
      for (String nextId : cardReferenceIds) {
        cardList.append(nextId);
        cardList.append(",");
      }

      dataMap.put("provisioningReqBean.sdkListOfCardRefNos", cardList.toString());

      ResultCallback callback = new ResultCallback() {
        @Override
        public void onResult(Object result) {
          if (result != null) {
            VerificationResponse response = (VerificationResponse) result;
            if ("00".equals(response.getResponseCode())) {
              VerificationInfo verificationInfo = parseCardList((JSONObject) response.getPayload());
              List<Channel> channels = verificationInfo.getChannels();
              // The account and channels are stored in SessionManager before the listener is told,
              // so the next lookup is served from the cache.
              if (verificationInfo.getAccount() != null) {
                SessionManager.getInstance().setAccount(verificationInfo.getAccount());
                listener.onAccount(verificationInfo.getAccount());
              }
              if (channels != null) {
                SessionManager.getInstance().addChannels(channels);
                listener.onCards(matchCards(cardReferenceIds, channels));
              } else {
                // NRF is sent when the parsed result carries no channel list.
                listener.onError("NRF", "No token found against provided card reference no.");
              }
            } else {
              listener.onError(response.getResponseCode(), response.getResponseDescription());
            }
          } else {
            listener.onError("GE", "Some Error Occurred");
          }
        }
      };
      BaseRequest request = Methods.buildRequestParams("fetchActiveCardTokensForSdk.action", secondPart(authToken), dataMap);
      new SessionTask(callback, null).execute(new BaseRequest[]{request});
    }
  }

  /**
   * Uses the same match rules as mapCardsByTokens but returns the first hit in device token order
   * and changes that item: its label becomes the token's serviceId, and on a last-four match its
   * value also becomes the token's merchantId. Returns null when nothing matches, including for
   * empty lists.
   */
  protected ChannelItem findToken(List<PaymentRequest> paymentInfo, List<Channel> channels) {
    for (PaymentRequest request:paymentInfo) {
      for (Channel info : channels) {
        for (ChannelItem channelItem : info.getItems()) {
          if (channelItem.getValue() != null && !channelItem.getValue().equals("null")) {
            if (request.getMerchantId().equals(channelItem.getValue())) {
              channelItem.setLabel(request.getServiceId());
              return channelItem;
            }
          } else if (request.getTransactionId().equals(info.getType().substring(info.getType().length() - 4))) {
            channelItem.setLabel(request.getServiceId());
            channelItem.setValue(request.getMerchantId());
            return channelItem;
          }
        }
      }
    }
    return null;
  }

  protected void checkInitialized() {
    if(!SslConfigManager.getInstance().isInitialized()){
      throw new IllegalArgumentException("Mcp sdk is not initialized");
    }
  }
}

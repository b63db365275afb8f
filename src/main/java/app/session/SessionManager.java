package app.session;

import app.model.Channel;
import app.model.UserAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager extends SessionBase {

     private transient static SessionManager instance;
     private transient List<Channel> channels;
     private transient UserAccount account;
     private transient String redirectUrl;

    private transient Map<String, String> parameters;

    /**
     * Lazily creates the one shared instance on the first call.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    @Override
    public void initialize() {
        channels = new ArrayList<>();
        account = new UserAccount();
        parameters = new ConcurrentHashMap<>();
        redirectUrl = "";
    }

    /**
     * Returns null for an absent key. A ConcurrentHashMap cannot hold null values, so a present
     * key never maps to null.
     */
    public String getParameter(String key) {
        if (parameters.containsKey(key)) {
          return   parameters.get(key);
        }
        return null;
    }

    public void setAccount(UserAccount account) {
        this.account = account;
    }

    public void putParameter(String key, String value) {
    this.parameters.put(key, value);
    }

    /**
     * Only the first non-empty list is taken. Later calls are ignored until clear() empties the
     * list.
     */
    public void addChannels(List<Channel> channels) {
        if (this.channels.isEmpty()) {
            this.channels.addAll(channels);
        }
    }

    /**
     * Empties only the channels. The account, parameters and redirect URL are kept.
     */
    public void clear() {
        channels.clear();
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    /**
     * Returns the live list, so a caller's changes alter the session's channels.
     */
    public List<Channel> getChannels() {
        return this.channels;
    }

    public UserAccount getAccount() {
        return account;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}

package app.model;

import java.io.Serializable;
import java.util.List;

/**
 * Holds channels and an account. The setters store the references passed, without copying.
 */
public class VerificationInfo implements Serializable {

    private List<Channel> channels;
    private UserAccount account;

    public List<Channel> getChannels() {
        return channels;
    }

    public void setAccount(UserAccount account) {
        this.account = account;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public UserAccount getAccount() {
        return account;
    }
}

package app.verify;

public enum  ChannelType {
    SMS("SMS"),
    EMAIL("EMAIL");

    private String value;

    /**
     * Each value equals its constant's name. OtpSender compares it against the selected channel
     * string.
     */
    ChannelType(String val) {
        value = val;
    }

    public String getValue() {
        return value;
    }
}

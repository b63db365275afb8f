package app.verify;

public enum ChannelOption {
    Email("E"),
    Option("O"),
    Sms("S"),
    Global("G");

    private String code;

    /**
     * One-letter codes matched by OtpSender.parseChannel and by VerificationController.begin.
     */
    ChannelOption(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

package app.verify;

import android.os.CountDownTimer;

import app.callback.ResultCallback;
import app.model.PaymentParams;
import wallet.push.callback.ProvisionListener;

public class VerificationController {

    public transient CountDownTimer timer;

    public transient OtpSender sender;

    private transient ProvisionListener view;

    /**
     * Empty until the user picks a channel. resendOtp sends this value.
     */
    private transient String selectedChannel = "";

    private transient boolean canResend = true;

    private static VerificationController instance;

    /**
     * Lazily creates the one shared instance on the first call.
     */
    public static VerificationController getInstance() {
        if (instance == null) {
            instance = new VerificationController();
        }
        return instance;
    }

    /**
     * Sends only while resending is allowed. The timer's ticks clear the flag.
     */
    private void sendOtp(String channel) {
        if (sender != null && canResend) {
            view.onDone();
            sender.requestVerificationCode(channel);
        }
    }

    private void resendOtp() {
        if (sender != null) {
            sender.requestVerificationCode(selectedChannel);
        }
    }

    private void createTimer() {
        if (timer != null) {
            timer.cancel();
        }
        // A 60-second countdown that ticks once per second.
        timer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onFinish() {
                // Once the countdown ends, resending is allowed again and the view is offered a
                // retry.
                canResend = true;
                view.onRequest(new ProvisionListener.VoidCallback() {
                    @Override
                    public void run() {
                        resendOtp();
                    }
                });
            }

            @Override
            public void onTick(long timeout) {
                // Integer division truncates: 59500 ms gives 59, and 999 ms gives 0, which leaves
                // canResend untouched.
                long seconds = timeout / 1000L;
                if (seconds > 0) {
                    canResend = false;
                }
                view.onTimeout(seconds);
            }
        };
    }

    public void begin(PaymentParams paymentParams,
                      String pageName,
                      String path,
                     ResultCallback
                              listener, ProvisionListener view) {
        this.view = view;
        // The timer must exist before OtpSender is built, because the sender keeps this reference.
        createTimer();

        sender = new OtpSender(paymentParams, pageName, path, timer,
                listener, view);

        // Code O lets the user pick SMS or email first. Any other code starts verification at
        // once.
        if (paymentParams.getDetails().getMerchantId().equals(ChannelOption.Option.getCode())) {
            view.onCardCallback(new ProvisionListener.CardCallback() {
                @Override
                public void onResult(ChannelType channel) {
                    // A fresh choice re-enables sending even while the countdown is running.
                    canResend = true;
                    selectedChannel = channel.getValue();
                    sendOtp(selectedChannel);
                }
            });
        } else {
            timer.start();
            sender.startVerification();
        }
    }
}

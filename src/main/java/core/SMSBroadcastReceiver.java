/*
 * Once a listener is set, each broadcast ends in exactly one listener call: the code on success, a
 * timeout, or an error for a message without a code or for any other status. The listener sits in
 * a static field, so setListener must run before the broadcast arrives, and one that arrives while
 * it is null is dropped.
 */
package core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS that the SMS Retriever found for this app, takes the four-digit activation
 * code out of it and hands it to the listener set by setListener.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * Word boundaries on both sides keep only a standalone four-digit run: "Code 4821." gives
     * "4821", while "48215" gives nothing, since no boundary follows its fourth digit.
     */
    private static final Pattern OTP_PATTERN = Pattern.compile("\\b(\\d{4})\\b");

    private static OtpListener otpListener;

    public interface OtpListener {
        void onOtpReceived(String otp);

        void onOtpTimeout();

        void onOtpError(String message);
    }

    public static void setListener(OtpListener listener) {
        otpListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (otpListener == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                Matcher matcher = OTP_PATTERN.matcher(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
                // find stops at the first match, so a message with two such runs hands over the
                // earlier one.
                if (matcher.find()) {
                    otpListener.onOtpReceived(matcher.group(1));
                } else {
                    otpListener.onOtpError("No activation code in the message");
                }
                break;
            case CommonStatusCodes.TIMEOUT:
                otpListener.onOtpTimeout();
                break;
            default:
                Log.d("SMSBroadcastReceiver", "status " + status.getStatusCode());
                otpListener.onOtpError("Could not read the activation SMS");
                break;
        }
    }
}

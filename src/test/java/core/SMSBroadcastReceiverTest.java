/*
 * Feeds SMSBroadcastReceiver a retrieved-SMS broadcast with a success status and checks that its
 * listener gets the four-digit code out of the message.
 */
package core;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SMSBroadcastReceiverTest {

    /**
     * Holds the code the listener got, or "error" if the receiver reported an error; it stays null
     * on a timeout.
     */
    private String received;

    @Test
    public void takesTheFourDigitCodeOutOfTheMessage() {
        // The listener is set on the class, not on a receiver, so the instance made below reports
        // to it.
        SMSBroadcastReceiver.setListener(new SMSBroadcastReceiver.OtpListener() {
            public void onOtpReceived(String otp) { received = otp; }
            public void onOtpTimeout() { }
            public void onOtpError(String message) { received = "error"; }
        });
        // The app hash at the end holds digits too; only the standalone four digits are the code.
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> 7305 is your activation code.\nAb1234Cd5Ef");

        // onReceive is called directly, with no broadcast sent.
        new SMSBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);

        assertEquals("7305", received);
    }
}

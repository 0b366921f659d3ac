package app.lottery;

import android.telephony.SmsManager;

/**
 * Sends the verification code to a mobile number as a text message.
 */
public class SmsSender {
    public static void sendSms(String mobile, String code) {
        SmsManager.getDefault().sendTextMessage(mobile, null, "您的验证码是：" + code + "，请勿泄露给他人。", null, null);
    }
}

/*
 * Pulls a verification code of a fixed digit count out of an incoming SMS broadcast and posts it
 * to a Handler. The bodies of all PDUs in the broadcast are joined in order. The first run of
 * codeLength digits is then sent as a message with what 1888 and the code as its obj.
 */
package com.ts.hongmenyan.user.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeReceiver extends BroadcastReceiver {
    private Handler handler;
    private Context context;
    /**
     * Digit count of the code, set by the constructor and used to build the regex in extractCode.
     */
    private int codeLength = 0;

    public SmsCodeReceiver(Context context, Handler handler, int codeLength) {
        this.context = context;
        this.handler = handler;
        this.codeLength = codeLength;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras(); //通过pdus可以获得的短信内容
        // Each pdu is the byte[] of one message part. A multi-part SMS arrives as several parts,
        // so joining them below rebuilds the full body.
        Object[] messages = (Object[]) bundle.get("pdus");
        if (null != messages) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < messages.length; ++i) {
                //我们通过android提供的createFromPdu(Object Pdu[i])就可以得到SmsMessage对象
                SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) messages[i]);
                //获得短信的发送方
                String sender = smsMessage.getDisplayOriginatingAddress();
                //获得短信的内容
                String content = smsMessage.getDisplayMessageBody();
                buffer.append(content);
            }
            extractCode(buffer.toString());
        }
    }

    private void extractCode(String content) {
        // With codeLength 6 the pattern is \d{6}, which also matches the first six digits of a
        // longer digit run: "1234567" yields "123456". With codeLength 0 it matches the empty
        // string at the start, so an empty code is sent.
        Pattern pattern = Pattern.compile("\\d{" + codeLength + "}");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            String code = matcher.group(0);
            // obtainMessage sets what and obj, and sendToTarget queues the message on the
            // handler's thread, so the code reaches the receiver of the handler rather than this
            // broadcast.
            handler.obtainMessage(1888, code).sendToTarget();
        }
    }
}

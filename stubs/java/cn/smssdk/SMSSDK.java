// Stand-in for Mob SMSSDK's SMSSDK (cn.smssdk): SMS verification codes are a service that is not
// rebuilt, and no SMS can be sent. This plain stand-in issues a random 4-digit code for a number
// (a test reads it with issuedCode), checks it on submit (a code passes once), and reports each
// call to the registered handlers on a worker thread, as the SDK does.
package cn.smssdk;

import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int EVENT_SUBMIT_USER_INFO = 5;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SMSSDK");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    /** Issues a new code for the number; tempCode names the SMS template. */
    public static void getVerificationCode(String tempCode, String country, String phone) {
        codes.put(key(country, phone), String.format(Locale.US, "%04d", random.nextInt(10000)));
        // The data is always Boolean.FALSE and tempCode is never used, so smart verification is
        // never reported. With the SDK, true here means the number passed smart verification
        // without an SMS.
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String issued = codes.get(key(country, phone));
        if (issued != null && issued.equals(code)) {
            codes.remove(key(country, phone));
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
        } else {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("wrong verification code"));
        }
    }

    public static void submitUserInfo(String uid, String nickname, String avatar, String country, String phone) {
        // Ignores every argument, stores nothing and always reports success, whereas the SDK sends
        // the user info to its server and can report an error.
        report(EVENT_SUBMIT_USER_INFO, RESULT_COMPLETE, null);
    }

    /** The code last issued for the number and not yet used, or null. */
    public static String issuedCode(String country, String phone) {
        return codes.get(key(country, phone));
    }

    private static String key(String country, String phone) {
        return country + " " + phone;
    }

    private static void report(final int event, final int result, final Object data) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}

/*
 * Holds only static fields. Fixed addresses and keys are all derived from serverUrl when the class
 * loads, so changing serverUrl moves every address at once. The mutable values are written by one
 * screen, read by others and live only as long as the app process. An unpaid order's window is 15
 * × 60 × 1000 = 900000 ms. The lookup-row constants are single shared objects, so they should be
 * used only as pointer values in queries and saves.
 */
package com.ts.hongmenyan.user.util;

import com.parse.ParseObject;

/**
 * App-wide settings and state: where the back end is, the signed-in user, the location, the
 * scanned table, and the lookup rows behind the status and type columns.
 */
public class AppConfig {

    // ---- Back end: change serverUrl (and the Parse keys) to point the app at another server ----
    public static final String serverUrl = "http://127.0.0.1:1337";
    public static final String parseServerUrl = serverUrl + "/parse/";
    /**
     * Must match the application id the Parse server is set up with, or the server refuses the
     * app's requests.
     */
    public static final String parseAppId = "hmyUserApp";
    /** The back end checks no client key. */
    public static final String parseClientKey = null;
    /** HTTP endpoints of the back end (user-name, city and account checks, server time, update). */
    public static final String apiUrl = serverUrl + "/api/";
    /** Image store: an object key is read and written at imageUrl + key. */
    public static final String imageUrl = serverUrl + "/files/";
    /** Issues the IM token of the signed-in user. */
    public static final String imTokenUrl = serverUrl + "/im/token";
    /**
     * These pages hang off the same server root, so they move with serverUrl.
     */
    public static final String helpUrl = serverUrl + "/pages/help.html";
    public static final String userAgreementUrl = serverUrl + "/pages/user-agreement.html";
    public static final String partnerAgreementUrl = serverUrl + "/pages/partner-agreement.html";
    public static final String appDownloadUrl = serverUrl + "/download";
    /**
     * Built on imageUrl, so it names the object key "sys/app/icon512.png" in the image store.
     */
    public static final String shareImageUrl = imageUrl + "sys/app/icon512.png";
    public static final String wxAppId = "wx0000000000000000";

    // ---- The signed-in user (set by LoginActivity and SplashActivity's auto-login) ----
    public static String currentUserId;
    /**
     * The current-user fields are null until a sign-in stores them.
     */
    public static String currentUserName;
    public static String currentUserPortrait;

    // ---- Location (SplashActivity's fix, or the place picked in MapNearbyActivity) ----
    public static double latitude;
    /**
     * Both coordinates read 0.0 until a location is stored, and that is a valid point, not a
     * marker for "unknown".
     */
    public static double longitude;
    /**
     * Start as empty strings rather than null, so they can be compared or shown before any
     * location is known.
     */
    public static String currentCity = "";
    public static String currentProvince = "";

    // ---- The table scanned in ZxingActivity ----
    public static String seatId;
    /**
     * The seat fields stay null until a code is scanned, then keep the last scan until they are
     * overwritten.
     */
    public static String seatNumber;
    public static String seatStoreId;

    /** Menu entries of a partner are shown. */
    public static boolean partnerFlag = true;
    /** An unpaid order can be paid for 15 minutes. */
    public static final long intervalMillis = 900000;
    /** Base date of the partner income query; null means today. */
    public static final String incomeBaseDate = null;
    /** The "pay_status" extra that makes the pay screens pay an existing order again. */
    public static final String PAY_STATUS_AGAIN = "payAgain";

    // ---- Rows of the lookup class (com_en_name, com_cn_name) that status and type columns point to ----
    public static final String DICT = "commonMenu";
    /** ord_tatus objectIds: a paid order is refunded at once, an unpaid one is cancelled by the store. */
    public static final String REFUND_STATUS = "ordPaid";
    /**
     * The same row that ORDER_STATUS_NEW points to.
     */
    public static final String CANCEL_REQUEST_STATUS = "ordWaitPay";
    /**
     * A new order starts in the status row whose objectId is CANCEL_REQUEST_STATUS.
     */
    public static final ParseObject ORDER_STATUS_NEW = ParseObject.createWithoutData(DICT, CANCEL_REQUEST_STATUS);
    /**
     * Each constant is only a pointer made of DICT and an objectId. None of its other fields are
     * loaded, so reading them needs a fetch first.
     */
    public static final ParseObject orderStatusWaitEvaluation = ParseObject.createWithoutData(DICT, "ordEval");
    public static final ParseObject orderStatusCompleted = ParseObject.createWithoutData(DICT, "ordDone");
    public static final ParseObject DELICACY_ORDER_TYPE = ParseObject.createWithoutData(DICT, "typeDine");
    public static final ParseObject TAKEOUT_ORDER_TYPE = ParseObject.createWithoutData(DICT, "typeTakeout");
    public static final ParseObject delicacyMenuType = ParseObject.createWithoutData(DICT, "menuDine");
    public static final ParseObject snackMenuType = ParseObject.createWithoutData(DICT, "menuSnack");
    public static final ParseObject delicacyEnshrineType = ParseObject.createWithoutData(DICT, "ensDine");
    public static final ParseObject snackEnshrineType = ParseObject.createWithoutData(DICT, "ensSnack");
    public static final ParseObject shopStatusOpen = ParseObject.createWithoutData(DICT, "shopNormal");
    public static final ParseObject applyStatusApproved = ParseObject.createWithoutData(DICT, "applyPass");
    public static final ParseObject passStatusSubmitted = ParseObject.createWithoutData(DICT, "passSubmit");
    public static final ParseObject partnerTypeOrdinary = ParseObject.createWithoutData(DICT, "partnerLv1");
    public static final ParseObject feedbackTypeAdvice = ParseObject.createWithoutData(DICT, "backAdvice");
    public static final ParseObject complaintStatusPending = ParseObject.createWithoutData(DICT, "complPend");
}

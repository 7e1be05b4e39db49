/*
 * Turns tag ids into hits on one shared static Tracker. sendByTagId looks up the AtTagModel,
 * applyParams fills its parameter templates from the token map and sets them on the tracker, and
 * then one branch sends a gesture, publisher ad hits, a live video play or stop, or a screen view.
 * While a configuration is being applied, send() queues calls, and configCallback then runs
 * flushPending(), which replays them. Each hit started raises pendingCount, which is capped at 100
 * until decrementPendingCount() has run.
 */
package com.calvevel.stats;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.annotation.VisibleForTesting;

import com.atinternet.tracker.Gesture;
import com.atinternet.tracker.LiveVideo;
import com.atinternet.tracker.OnAppAd;
import com.atinternet.tracker.Screen;
import com.atinternet.tracker.SetConfigCallback;
import com.atinternet.tracker.Tracker;
import com.calvevel.utils.BuildUtil;
import com.calvevel.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtSender extends HitSender {

    public static final String USER_ACCOUNT_ID_KEY = "#USER_ACCOUNT_ID#";
    public static final String EMPTY2 = "";
    public static final String ID_CLIENT_KEY = "#ID_CLIENT#";
    public static final String ID_CLIENT_PARAM = "idclient";
    /**
     * One bracketed field including its brackets, such as "[abc]" or "[]". The inside cannot
     * contain '[', and the brackets stay in the values passed to the tracker.
     */
    public static final String BRACKET_GROUP_REGEX = "(\\[(?:[^\\[]+)?\\])";
    public static int PLAY_VALUE = 20;
    /**
     * False from initialize() or configureLog() until flushPending() runs; while false, send()
     * queues calls instead of sending them.
     */
    public static boolean initialized = false;
    /**
     * Calls deferred by send(). The list is created on the first one, and flushPending() replays
     * them in order and then clears it.
     */
    public static List<Runnable> pendingCalls;
    public static Map<String, LiveVideo> liveVideos;
    public static SetConfigCallback configCallback = new SetConfigCallback() {
        @Override
        public void setConfigEnd() {
            onConfigEnd();
        }
    };

    public static void onConfigEnd() {
        flushPending();
    }

    /**
     * Last account id pushed to the identified visitor, so the visitor is set or unset only when
     * the id changes.
     */
    public static String lastUserAccountId = null;
    @VisibleForTesting
    public static Tracker tracker;
    /**
     * Eight fields joined by hyphens. find() ignores any text before the first bracket, so
     * "PUB-[a]-[b]-[c]-[d]-[e]-[f]-[g]-[h]" gives group 1 "[a]" through group 8 "[h]".
     */
    public static final Pattern PUBLISHER_PATTERN = Pattern.compile(BRACKET_GROUP_REGEX
            + "-"
            + BRACKET_GROUP_REGEX
            + "-"
            + BRACKET_GROUP_REGEX
            + "-"
            + BRACKET_GROUP_REGEX
            + "-"
            + BRACKET_GROUP_REGEX
            + "-"
            + BRACKET_GROUP_REGEX
            + "-"
            + BRACKET_GROUP_REGEX
            + "-"
            + BRACKET_GROUP_REGEX);
    public static int pendingCount = 0;
    /**
     * Set by decrementPendingCount(). This class never resets it, so from then on the 100 cap is
     * off.
     */
    public static boolean overflowAllowed = false;

    /**
     * The check order picks one hit type: a tag with both "clic" and "ati" sends only a gesture,
     * and a rich media start wins over a stop. The count rises before sending, so a send that
     * throws is still counted.
     */
    private void sendByTagId(String tagId, HashMap<String, String> params) {
        AtTagModel atTagModel = TagLayoutManager.getAtTag(tagId);
        if (atTagModel != null) {
            applyParams(atTagModel, params);
            incrementPendingCount();
            if (atTagModel.hasClick()) {
                sendClick(params, atTagModel);
            } else if (atTagModel.isPublisher()) {
                sendPublisher(atTagModel, params);
            } else if (atTagModel.isRichMediaStart()) {
                startRichMedia(atTagModel);
            } else if (atTagModel.isRichMediaStop()) {
                stopRichMedia(atTagModel);
            } else {
                sendScreen(params, atTagModel);
            }
        } else {
            Logger.v("no AT hit to send for tagId : " + tagId);
        }
    }

    /**
     * initialized is set before replaying, so a send() made during the replay goes out directly
     * instead of joining the list being iterated.
     */
    public static void flushPending() {
        initialized = true;

        if (pendingCalls != null) {
            for (Runnable r : pendingCalls) {
                r.run();
            }
            pendingCalls.clear();
        }
    }

    public static int getPendingCount() {
        return pendingCount;
    }

    private void incrementPendingCount() {
        if (pendingCount < 100 || overflowAllowed) {
            pendingCount++;
        }
    }

    /**
     * Sends at once through sendByTagId and bypasses the queue, even before configuration ends.
     */
    public static void sendHit(AtSender atSender, String tagId, HashMap params) {
        atSender.sendByTagId(tagId, params);
    }

    /**
     * The first call builds the Tracker from the application context in required offline mode;
     * later calls only replace its configuration. Either way, send() queues until configCallback
     * fires, and pendingCount restarts at 0.
     */
    public static void initialize(Context context, String atLogSsl, String atSite) {

        initialized = false;

        if (tracker == null) {
            tracker = new Tracker(context.getApplicationContext(), buildConfig(atLogSsl, atSite));
            tracker.setOfflineMode(Tracker.OfflineMode.required, configCallback);
        } else {
            tracker.setConfig(buildConfig(atLogSsl, atSite), configCallback);
        }

        pendingCount = 0;
    }

    /**
     * An empty or null atSite leaves "site" null. "123" gives 123, and a non-numeric value throws
     * NumberFormatException.
     */
    public static HashMap<String, Object> buildConfig(String atLogSsl, String atSite) {
        Integer site = null;
        if (!TextUtils.isEmpty(atSite)) {
            site = Integer.valueOf(atSite);
        }
        HashMap<String, Object> config = new HashMap<>();

        config.put("logSSL", atLogSsl);
        config.put("site", site);

        return config;
    }

    @Override
    public void send(final String tagId, final HashMap<String, String> params) {
        if (initialized) {
            sendByTagId(tagId, params);
        } else {
            if (pendingCalls == null) {
                pendingCalls = new ArrayList<Runnable>();
            }
            // The runnable keeps references to tagId and params, so the map's contents at flush
            // time are what gets sent.
            pendingCalls.add(new Runnable() {
                @Override
                public void run() {
                    sendByTagId(tagId, params);
                }
            });
        }
    }

    private void applyParams(AtTagModel atTagModel, HashMap<String, String> params) {
        HashMap<String, String> atParams = atTagModel.parameters;

        StringBuilder log = null;
        String delimiter = null;
        if (BuildUtil.isDebugging()) {
            log = new StringBuilder();
            delimiter = "\n";
        }

        // Copied to "idclient" on every hit that carries the token, not only when the value
        // changes.
        if (params.containsKey(ID_CLIENT_KEY)) {
            tracker.setParam(ID_CLIENT_PARAM, params.get(ID_CLIENT_KEY));
        }

        if (params.containsKey(USER_ACCOUNT_ID_KEY)) {
            String userAccountId = params.get(USER_ACCOUNT_ID_KEY);
            // TextUtils.equals treats two nulls as equal, so a null id with no previous id changes
            // nothing. An empty id unsets the visitor.
            if (!TextUtils.equals(userAccountId, lastUserAccountId)) {
                if (EMPTY2.equals(userAccountId)) {
                    tracker.IdentifiedVisitor().unset();
                    if (BuildUtil.isDebugging()) {
                        log.append(delimiter).append("User not connected");
                    }
                } else {
                    tracker.IdentifiedVisitor().set(userAccountId);
                    if (BuildUtil.isDebugging()) {
                        log.append(delimiter).append("User Connected");
                    }
                }
                lastUserAccountId = userAccountId;
            }
        }

        // Templates that fill to empty are not set and are only logged as undefined. With x="#A#",
        // y="#B#" and only #A# mapped to "1", just x=1 is set.
        for (String key : atParams.keySet()) {
            String value = replaceTokens(atParams.get(key), params);
            if (!TextUtils.isEmpty(value)) {
                if (BuildUtil.isDebugging()) {
                    log.append(delimiter).append(key).append("=").append(value);
                }
                tracker.setParam(key, value);
            } else {
                if (BuildUtil.isDebugging()) {
                    log.append(delimiter).append(key).append("=undefined");
                }
            }
            if (BuildUtil.isDebugging()) {
                delimiter = ", ";
            }
        }

        if (BuildUtil.isDebugging()) {
            Logger.v("hit sent for ATModel : " + atTagModel + log);
        }
    }

    private void sendClick(HashMap<String, String> params, AtTagModel atTagModel) {

        // When s2 is non-empty after filling, it must be an integer or Integer.valueOf throws;
        // "#L#" with #L# mapped to "3" sets level 2 to 3.
        String page = replaceTokens(atTagModel.page, params);
        Gesture gesture = tracker.Gestures().add(page);
        String s2 = replaceTokens(atTagModel.s2, params);
        if (!TextUtils.isEmpty(s2)) {
            int level2 = Integer.valueOf(s2);
            gesture.setLevel2(level2);
        }

        Logger.v("AT : send click tag for " + atTagModel.tagId + ", page = " + page);

        // Only reached with a non-null click, since sendByTagId checks hasClick() first.
        switch (atTagModel.click) {
            case A:
                gesture.sendTouch();
                break;
            case N:
                gesture.sendNavigation();
                break;
            case T:
                gesture.sendDownload();
                break;
            case S:
                gesture.sendExit();
                break;
            case IS:
                gesture.sendSearch();
                break;
        }
    }

    /**
     * A tag may carry both: the filled atc is sent as a touch, then the filled ati as an
     * impression.
     */
    private void sendPublisher(AtTagModel atTagModel, HashMap<String, String> params) {
        if (atTagModel.isPublisher()) {

            String atc = replaceTokens(atTagModel.atc, params);
            if (!TextUtils.isEmpty(atc)) {
                sendPublisherTag(atc, false);
            }

            String ati = replaceTokens(atTagModel.ati, params);
            if (!TextUtils.isEmpty(ati)) {
                sendPublisherTag(ati, true);
            }

            Logger.v("AT : send publisher tag for " + atTagModel.tagId + ", atc = " + atc + ", ati = " + ati);
        }
    }

    private void sendPublisherTag(String atTagPublisher, boolean isAti) {
        // A string without the eight-field match sends nothing.
        Matcher matcher = PUBLISHER_PATTERN.matcher(atTagPublisher);

        if (matcher.find()) {
            if (matcher.groupCount() == 8) {
                OnAppAd onAppAd = tracker.Publishers().add(matcher.group(1))
                        .setCreation(matcher.group(2))
                        .setVariant(matcher.group(3))
                        .setFormat(matcher.group(4))
                        .setGeneralPlacement(matcher.group(5))
                        .setDetailedPlacement(matcher.group(6))
                        .setAdvertiserId(matcher.group(7))
                        .setUrl(matcher.group(8));
                if (isAti) {
                    onAppAd.sendImpression();
                } else {
                    onAppAd.sendTouch();
                }
            } else {
                Logger.e("publisher (ati and atc keys) must be 'PUB-[]-[]-[]-[]-[]-[]-[]-[]' like");
            }
        }
    }

    /**
     * The screen has no name, and the filled page becomes chapter 1. s2 follows the same integer
     * rule as in sendClick.
     */
    private void sendScreen(HashMap<String, String> params, AtTagModel atTagModel) {
        String page = replaceTokens(atTagModel.page, params);
        Screen screen = tracker.Screens().add((String) null).setChapter1(page);
        String s2 = replaceTokens(atTagModel.s2, params);
        if (!TextUtils.isEmpty(s2)) {
            int level2 = Integer.valueOf(s2);
            screen.setLevel2(level2);
        }

        Logger.v("AT : send display tag for " + atTagModel.tagId + ", page = " + page);

        screen.sendView();
    }

    /**
     * tracker must already exist, so initialize() has to run first. Like initialize(), this holds
     * send() calls until configCallback fires, and it sets logSSL to an empty string.
     */
    public static void configureLog(String domain, String log) {
        initialized = false;

        HashMap<String, Object> newConfig = new HashMap<>();
        newConfig.put("domain", domain);
        newConfig.put("log", log);
        newConfig.put("logSSL","");

        tracker.setConfig(newConfig, configCallback);
    }

    private String urlEncode(String value) {
        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // ignoring exception, not able to escape that string.
        }
        return value;
    }

    /**
     * Restarting a running name stops the old video before the new one replaces it in liveVideos,
     * so each name tracks one video.
     */
    private void startRichMedia(AtTagModel atTagModel) {
        String richMediaName = atTagModel.richMediaStart;
        Logger.v("AT : send Start for Rich Media " + richMediaName);
        if (liveVideos == null) {
            liveVideos = new HashMap<>();
        }
        if (liveVideos.containsKey(richMediaName)) {
            Logger.e("RichMedia " + richMediaName + " stat was already started, stopping and restarting");
            LiveVideo liveVideo = liveVideos.get(richMediaName);
            liveVideo.sendStop();
        }
        LiveVideo liveVideo = tracker.Players().add().LiveVideos().add(richMediaName);
        SparseIntArray params = new SparseIntArray();
        // sendPlay receives PLAY_VALUE, 20 unless changed, under key 0.
        params.append(0, PLAY_VALUE);
        liveVideo.sendPlay(params);
        liveVideos.put(richMediaName, liveVideo);
    }

    /**
     * overflowAllowed is set even when the count is already 0, and the count never goes below
     * zero.
     */
    public static void decrementPendingCount() {
        overflowAllowed = true;
        if (pendingCount > 0) {
            pendingCount--;
        }
    }

    /**
     * An unknown name sends nothing and calls decrementPendingCount() to undo the increment from
     * sendByTagId. Removing the last video sets liveVideos to null, and startRichMedia recreates
     * it.
     */
    private void stopRichMedia(AtTagModel atTagModel) {
        String richMediaName = atTagModel.richMediaStop;
        Logger.v("AT : send Stop for Rich Media " + richMediaName);
        if (liveVideos != null && liveVideos.containsKey(richMediaName)) {
            LiveVideo liveVideo = liveVideos.get(richMediaName);
            liveVideos.remove(richMediaName);
            if (liveVideos.isEmpty()) {
                liveVideos = null;
            }
            liveVideo.sendStop();
        } else {
            Logger.d("RichMedia " + richMediaName + " stat was not started");
            decrementPendingCount();
            return;
        }
    }
}

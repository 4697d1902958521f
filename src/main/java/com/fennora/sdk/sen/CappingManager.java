package com.fennora.sdk.sen;

import android.content.Context;
import android.text.TextUtils;

import com.fennora.sdk.model.DisplayCap;
import com.fennora.sdk.model.FrequencyPeriod;
import com.fennora.sdk.model.PlacementInfo;
import com.fennora.sdk.offer.OfferController;
import com.fennora.sdk.utils.SenLogger;

/**
 * 该类属于内部类 请勿修改
 * 处理capping 相关的类 回调广告是否已经超出了播放capping 次数之类的
 */
public class CappingManager {

    /**
     * The methods in this class only return CAPPED_PER_COUNT or NOT_CAPPED. CAPPED_PER_PACE is not
     * produced here.
     */
    public enum CappingResult {
        CAPPED_PER_COUNT,
        CAPPED_PER_PACE,
        NOT_CAPPED,
    }

    /**
     * Every constant below is a key prefix. buildKey appends an underscore and the placement or
     * offer id, so each id keeps its own stored values.
     */
    private static final String PIDSTAMP_OVER_CAP = "CappingManager.PIDSTAMP_OVER_CAP";
    private static final String IS_CAPPING_ENABLED = "CappingManager.IS_CAPPING_ENABLED";

    private static final String IS_PACING_ENABLED = "CappingManager.IS_PACING_ENABLED";
    private static final String MAX_NUMBER_OF_SHOWS = "CappingManager.MAX_NUMBER_OF_SHOWS";

    private static final String SECONDS_BETWEEN_SHOWS = "CappingManager.SECONDS_BETWEEN_SHOWS";
    private static final String CAPPING_TYPE = "CappingManager.CAPPING_TYPE";

    private static final String CURRENT_NUMBER_OF_SHOWS_OFFER = "CappingManager.CURRENT_NUMBER_OF_SHOWS_OFFER";
    private static final String CAPPING_TIME_THRESHOLD_OFFER = "CappingManager.CAPPING_TIME_THRESHOLD_OFFER";

    /**
     * Applies the capping settings for the provided placement
     * according to the frequency object belonging to it.
     *
     * @param context         interface to global Context information.
     * @param placementInfo placement to apply capping for
     */
    public static synchronized void applyCappingSettings(Context context, PlacementInfo placementInfo) {
        if (context == null || placementInfo == null) {
            return;
        }

        DisplayCap cap = placementInfo.getFrequency();
        // A placement without a frequency object leaves any earlier stored settings for its id
        // untouched.
        if (cap != null) {
            saveCappingSettings(context, placementInfo.getPlacementId(), cap);
        }
    }

    /**
     * Returns the capping status for the provided ID.
     *
     * @param context     Interface to global Context information.
     * @param placementInfo placement model to fetch information for
     * @return the capping status
     */
    public static synchronized CappingResult getCappingStatus(Context context, PlacementInfo placementInfo) {
        // Missing input counts as not capped, so a null never blocks a show.
        if (context == null || placementInfo == null) {
            return CappingResult.NOT_CAPPED;
        }

        String pidStampOverCapKey = buildKey(PIDSTAMP_OVER_CAP, placementInfo.getPlacementId());
        long capExpiry = MediationPrefs.getLongPref(context, pidStampOverCapKey, 0L);

        if ((capExpiry > 0) && (System.currentTimeMillis() < capExpiry)) {
            return CappingResult.CAPPED_PER_COUNT;
        }

        return CappingResult.NOT_CAPPED;
    }

    public static synchronized CappingResult getOfferCappingStatus(Context context, OfferController offerController) {

        // A maxAdsPerDay of zero or less means no limit. adName is the key, matching the
        // offerKeyId that recordShow counts under.
        if (context == null || offerController == null || offerController.getMaxAdsPerDay() <= 0) {
            return CappingResult.NOT_CAPPED;
        } else {
            return checkShowLimit(context, offerController.getAdName(), offerController.getMaxAdsPerDay());
        }
    }

    /**
     * 判断当前offer 或者 placement是否满足了播放次数
     *
     * @param context       context
     * @param settingId
     * @param limitIntvalue 传递进来的当前placement限制值
     * @return
     */
    public static synchronized CappingResult checkShowLimit(Context context, String settingId, int limitIntvalue) {
        // This only reads the count and resets the period. The count itself is raised by
        // recordShow after a show.
        if (context == null || TextUtils.isEmpty(settingId) || limitIntvalue <= 0) {
            return CappingResult.NOT_CAPPED;
        }

        long now = System.currentTimeMillis();
        String adShowKeyCurrent = buildKey(CURRENT_NUMBER_OF_SHOWS_OFFER, settingId);
        int currentNumberOfShows = MediationPrefs.getIntPref(context, adShowKeyCurrent, 0);

        String adShowKeyThreshold = buildKey(CAPPING_TIME_THRESHOLD_OFFER, settingId);
        long currentTimestampThreshold = MediationPrefs.getLongPref(context, adShowKeyThreshold, 0L);
        // A stored threshold of 0 on first use is always in the past, so the first check starts a
        // period. After a reset this returns NOT_CAPPED even if the old count had reached the
        // limit.
        if (now >= currentTimestampThreshold) {
            // 计数周期已过：重置展示次数并开始新的周期
            MediationPrefs.saveIntPref(context, adShowKeyCurrent, 0);
            // Hours are converted to milliseconds in float. For example, 24 hours sets the
            // threshold 24 × 3600 × 1000 = 86,400,000 ms past now.
            final long capTime = now + (long) (DalveFenManager.getInstance().getConfig().getConfig().getImpressionPeriodHours() * 3600.0F * 1000.0F);
            MediationPrefs.saveLongPref(context, adShowKeyThreshold, capTime);
        } else if (currentNumberOfShows >= limitIntvalue) {
            SenLogger.d("CappingManager", "step 3 currentNumberOfShows=" + currentNumberOfShows + " maxAdsPerDay= " + limitIntvalue);
            return CappingResult.CAPPED_PER_COUNT;
        }
        return CappingResult.NOT_CAPPED;
    }
    /**
     * 当前展示到了第几个 需要设置设置一次 展示的 offerKeyId 是 offerController 的 adName 属性
     * @param context
     * @param offerKeyId
     */
    public static synchronized void recordShow(Context context, String offerKeyId){
        if (TextUtils.isEmpty(offerKeyId)) {
            return;
        }

        String showNumKey = buildKey(CURRENT_NUMBER_OF_SHOWS_OFFER, offerKeyId);
        int showNum = MediationPrefs.getIntPref(context, showNumKey, 0);
        // The first show of a period restarts the reset window. Counting then runs from that show,
        // not from the last check.
        if(showNum == 0){
            final long timeThreshold = System.currentTimeMillis() + (long) (DalveFenManager.getInstance().getConfig().getConfig().getImpressionPeriodHours() * 3600.0F * 1000.0F);
            MediationPrefs.saveLongPref(context, buildKey(CAPPING_TIME_THRESHOLD_OFFER, offerKeyId), timeThreshold);
        }

        MediationPrefs.saveIntPref(context, showNumKey, showNum + 1);
    }

    /**
     * 当前被capping了 需要 设置 next need show time
     * @param context
     * @param offerKeyId
     * @param nextNeedShowTime 下次应该显示的时间 毫秒
     */
    public static synchronized void setCapExpiry(Context context, String offerKeyId, long nextNeedShowTime){
        // Stored per id under the key getCappingStatus reads. A stored 0 is treated there as no
        // expiry.
        MediationPrefs.saveLongPref(context, buildKey(PIDSTAMP_OVER_CAP, offerKeyId), nextNeedShowTime);
    }


    public static String buildKey(String key, String settingId) {
        // For example, buildKey(CURRENT_NUMBER_OF_SHOWS_OFFER, "abc") gives
        // "CappingManager.CURRENT_NUMBER_OF_SHOWS_OFFER_abc".
        return key + "_" + settingId;
    }


    /**
     * Stores the provided frequency object values according to
     * the provided ID for future use.
     *
     * @param context       interface to global Context information.
     * @param placementId
     * @param freq          the frequency object metadata
     */
    private static void saveCappingSettings(Context context, String placementId, DisplayCap freq) {
        // Each flag is always saved, but its values only when it is true. Turning a flag off
        // leaves its older values in storage.
        boolean isCappingEnabled = freq.isActive();
        MediationPrefs.saveBooleanPref(context, buildKey(IS_CAPPING_ENABLED, placementId), isCappingEnabled);
        if (isCappingEnabled) {
            int maxNumOfShows = freq.getMaxShows();
            MediationPrefs.saveIntPref(context, buildKey(MAX_NUMBER_OF_SHOWS, placementId), maxNumOfShows);
            FrequencyPeriod cappingType = freq.getPeriod();
            MediationPrefs.saveStringPref(context, buildKey(CAPPING_TYPE, placementId), cappingType.toString());
        }

        boolean isPacingEnabled = freq.isLimited();
        MediationPrefs.saveBooleanPref(context, buildKey(IS_PACING_ENABLED, placementId), isPacingEnabled);
        if (isPacingEnabled) {
            int secondsBetweenShows = freq.getShowCount();
            MediationPrefs.saveIntPref(context, buildKey(SECONDS_BETWEEN_SHOWS, placementId), secondsBetweenShows);
        }
    }

}

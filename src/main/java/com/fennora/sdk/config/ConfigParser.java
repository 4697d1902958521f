/*
 * Turns the text of a config response into a RewardedVideoConfig and a list of PlacementInfo
 * entries. The constructor parses straight away: placements are read from the "pids" array under
 * "data", then the other "data" keys and child objects fill the config, with a default for most
 * missing values. Parsing has effects outside this class: it sets SenLogger's switch, saves dialog
 * texts through MediationPrefs and hands each placement to CappingManager. Any exception during
 * parsing leaves config null, which isValid reports along with its "state"/"code" and "data"
 * checks. The copy constructor duplicates the JSON but shares config and placements.
 */
package com.fennora.sdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.fennora.sdk.model.DisplayCap;
import com.fennora.sdk.model.FrequencyPeriod;
import com.fennora.sdk.model.PlacementInfo;
import com.fennora.sdk.model.RewardedVideoConfig;
import com.fennora.sdk.sen.CappingManager;
import com.fennora.sdk.sen.MediationPrefs;
import com.fennora.sdk.sen.video.H5Resource;
import com.fennora.sdk.utils.SenLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {
    private Context context;
    private JSONObject json;
    private String appId;
    private String appSecret;
    /**
     * Null until parseConfig gets through without an exception; isValid returns false while it
     * stays null.
     */
    private RewardedVideoConfig config;
    /**
     * Filled by parseConfig in the order entries appear under "pids".
     */
    private ArrayList<PlacementInfo> placements;

    public ConfigParser(Context context, String appId, String appSecret, String content) {
        this.context = context;
        // The context and this list must exist before parseConfig runs, since it adds placements
        // and parsePlacement passes the context to CappingManager.
        placements = new ArrayList<PlacementInfo>();
        try {
            // Empty or null content becomes an empty object; parseConfig then finds no "data" and
            // leaves config null, so isValid returns false.
            if (TextUtils.isEmpty(content)) {
                this.json = new JSONObject();
            } else {
                this.json = new JSONObject(content);
            }
            // parseConfig catches its own exceptions, so the catch below is reached only when
            // content is not valid JSON; appId and appSecret are then left null and config stays
            // null.
            parseConfig(context);

            this.appId = (TextUtils.isEmpty(appId)) ? "" : appId;
            this.appSecret = (TextUtils.isEmpty(appSecret)) ? "" : appSecret;
        } catch (JSONException e) {
            e.printStackTrace();
            reset();
        }
    }

    public ConfigParser(ConfigParser parser) {
        try {
            this.context = parser.getContext();
            // The JSON is re-parsed from its text so this copy holds its own object, while the
            // config and placement list taken below are the very objects the source parser holds.
            this.json = new JSONObject(parser.json.toString());
            this.appId = parser.appId;
            this.appSecret = parser.appSecret;
            this.config = parser.getConfig();
            this.placements = parser.getPlacements();
        } catch (Exception e) {
            e.printStackTrace();
            reset();
        }
    }

    private void reset() {

    }

    public String toString() {
        return json.toString();
    }

    /**
     * Checks for a "state" or "code" of "1", a "data" object and a parsed config.
     *
     * @return whether json format is correct
     */
    public boolean isValid() {
        boolean valid = (json != null);
        valid = (valid && (json.has("state") || json.has("code")));
        valid = (valid && json.has("data"));
        // For {"code":"1","data":{...}} every check passes once config is set; a numeric code 1
        // also matches, because optString returns its text form.
        valid = (valid && (TextUtils.equals(json.optString("state", ""), "1")
                || TextUtils.equals(json.optString("code", ""), "1")));
        valid = (valid && config != null);
        return valid;
    }

    private void parseConfig(Context context) {
        try {
            // With no "data" object, data is null and the next line throws, which the catch turns
            // into a null config.
            JSONObject data = getChildObject(json, "data");
            JSONObject extra = getChildObject(data, "player");
            // Entries that are not objects come back null from optJSONObject and are dropped by
            // parsePlacement's null check.
            JSONArray pid = data.optJSONArray("pids");
            if (pid != null) {
                for (int i = 0; i < pid.length(); i++) {
                    PlacementInfo placement = parsePlacement(data, pid.optJSONObject(i));
                    if (placement != null) {
                        placements.add(placement);
                    }
                }
            }

            H5Resource playerResource = null;
            // Without a "player" object the config is built with a null player resource.
            if (extra != null) {
                playerResource = new H5Resource();
                playerResource.md5 = extra.optString("player_md5", "");
                playerResource.version = extra.optInt("player_version", -1);
                playerResource.url = extra.optString("player_url", "");
                playerResource.name = extra.optString("player_name", "SAN-H5.html");
                playerResource.size = extra.optLong("player_size", 0);
            }

            String switchType = data.optString("Init_switch_type", "1");
            String imageExpiryTime = data.optString("imageExpiryTime", "604800");
            String adurl = data.optString("ad_url", "http://ad.adnetwork.example/");
            String dataurl = data.optString("data_url", "http://data.adnetwork.example/");
            String curl = data.optString("c_url", "http://crash.adnetwork.example");
            String materialurl = data.optString("material_url",
                    "http://cdn.adnetwork.example/developer/android/");
            String templateurl = data.optString("template_url", "http://cdn.adnetwork.example/template/");
            int configPred = data.optInt("config_pred", 4);
            double offerPred = data.optDouble("offer_pred", 1);
            long playIconTime = data.optLong("playicon_time", 2000);
            int impFreq = data.optInt("imp_freq", 20);
            int cacheSize = data.optInt("cache_size", 20);
            int adInvaTime = data.optInt("ad_inva_time", 3600);
            int endCloseTime = data.optInt("end_close_time", 1);
            String impUnit = data.optString("imp_unit", "4.0");
            String privacyText = data.optString("privacy_text", "");
            String debug = data.optString("debug", "1");
            String tSwitchType = data.optString("t_switch_type", "1");
            boolean visible = data.optBoolean("is_display", true);
            boolean enable = data.optBoolean("report_data_switch", true);
            String uaPattern = data.optString("ana",
                    "((?:Headless)?(Chrome|chrome))(?:\\)?;?)(?:(?:[:/ ])([0-9A-Z.]+)|/(?:[A-Z]*))");
            // Logging is switched on only when "debug" is "0"; the default "1" turns it off.
            SenLogger.setEnable(TextUtils.equals(debug, "0"));
            // A non-numeric "imp_unit" throws here and the catch discards the whole config, while
            // placements already added stay in the list.
            float imp_unit = Float.parseFloat(impUnit);
            JSONArray progressNodes = data.optJSONArray("c_node");
            JSONArray domains = data.optJSONArray("d_url");
            int scheduleCycle = data.optInt("schedule_cycle", 300);
            JSONObject ige = getChildObject(data, "ige");
            JSONObject coin = getChildObject(data, "store_config");
            JSONObject interval = getChildObject(data, "Interval_time");
            JSONObject dialog = getChildObject(data, "pop_up");
            JSONObject noAds = getChildObject(data, "unavaiab_pop_up");
            JSONObject cutout = getChildObject(data, "cutscenes");
            JSONObject appWallCoin = getChildObject(data, "appwall_coin");

            config = new RewardedVideoConfig(playerResource);
            config.setPlayIconTime(playIconTime);
            config.setImageExpiryTime(imageExpiryTime);
            config.setConfigValidHours(configPred);
            config.setPlayIconCacheCount(cacheSize);
            // The slot is fixed at 30 and not read from the JSON.
            config.setSlot(30);
            config.setRatio(offerPred);
            config.setImpressionFrequency(impFreq);
            config.setImpressionPeriodHours(imp_unit);
            config.setInitSwitchOn(TextUtils.equals(switchType, "1"));
            config.setAdUrl(adurl);
            config.setCrashUrl(curl);
            config.setTSwitchType(tSwitchType);
            config.setVisible(visible);
            config.setEnabled(enable);
            config.setEndCloseTime(endCloseTime);
            config.setMaterialUrl(materialurl);
            config.setTemplateUrl(templateurl);
            config.setDataUrl(dataurl);
            config.setAdExpirySeconds(adInvaTime);
            config.setPrivacyUrl(privacyText);
            config.setUaPattern(uaPattern);
            config.setLoadingTimeoutSeconds(data.optInt("timeout_len", 8));
            if (appWallCoin != null) {
                // These are the only keys read with getString, so an appwall_coin object missing
                // either one aborts the parse.
                config.setCoinH5Url(appWallCoin.getString("appwall_coin_url"));
                config.setCoinH5Md5(appWallCoin.getString("appwall_coin_md5"));
            }
            if (coin != null) {
                String cacheSizeLimit = coin.optString("reward", "30");
                int maxPlayIcons = coin.optInt("playicon", 1);
                int maxPlayBanners = coin.optInt("playbanner", 1);
                String controlLimit = coin.optString("control_limit", "0");
                config.setCacheSizeLimit(cacheSizeLimit);
                config.setMaxPlayIcons(maxPlayIcons);
                config.setMaxPlayBanners(maxPlayBanners);
                config.setControlLimit(controlLimit);
            } else {
                config.setCacheSizeLimit("30");
                config.setMaxPlayIcons(1);
                config.setMaxPlayBanners(1);
                config.setControlLimit("0");
            }
            // A missing Interval_time object leaves the four interval setters uncalled, so those
            // values are whatever RewardedVideoConfig starts with.
            if (interval != null) {
                int playIconInterval = interval.optInt("playicon_Interval_time", 60);
                int playBannerInterval = interval.optInt("playbanner_Interval_time", 10);
                int appWallInterval = interval.optInt("appwall_interval_time", 20);
                int rewardInterval = interval.optInt("reward_interval_time", 5);
                config.setPlayIconInterval(playIconInterval);
                config.setPlayBannerInterval(playBannerInterval);
                config.setAppWallInterval(appWallInterval);
                config.setRewardInterval(rewardInterval);
            }
            config.setRetryRequest(data.optInt("retryRequest", 0));
            if (ige != null) {
                config.setDownloadText(ige.optString("pl_text"));
            }
            // The exit and no-ads dialog texts go to MediationPrefs at once, so they stay stored
            // even if a later step throws and the config is discarded.
            if (dialog != null) {
                String textUp = dialog.optString("marked_words_up");
                String textDown = dialog.optString("marked_words_down");
                String btnUp = dialog.optString("marked_text");
                String btnDown = dialog.optString("marked_button_up");
                String btnCancel = dialog.optString("marked_button_down");
                /**
                 * 退出提示
                 */
                MediationPrefs.saveReturnPopInfo(context, textUp, textDown, btnUp, btnDown, btnCancel);
            }
            if (noAds != null) {
                String textUp = noAds.optString("unavaiab_marked_words_up");
                String textDown = noAds.optString("unavaiab_marked_words_down");
                String btnUp = noAds.optString("unavaiab_marked_text");
                MediationPrefs.saveNoadPopInfo(context, textUp, textDown, btnUp);
            }
            if (cutout != null) {
                config.setTransType(cutout.optInt("cutscenes_type", 0));
                config.setTransBgColor(cutout.optString("back_color_value", "#FFCD00"));
                config.setTransProgColor(cutout.optString("load_color_value", "#FA0460"));
            }
            if (progressNodes != null) {
                ArrayList<Double> list = new ArrayList<>();
                for (int i = 0; i < progressNodes.length(); i++) {
                    // getDouble throws on a non-numeric entry, which discards the config; the same
                    // holds for getString on the domain list below.
                    list.add(progressNodes.getDouble(i));
                }
                config.setProgressNodes(list);
            }
            if (domains != null) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < domains.length(); i++) {
                    list.add(domains.getString(i));
                }
                config.setImpressionUrls(list);
            }
            config.setScheduleCycle(scheduleCycle);
        } catch (Exception e) {
            e.printStackTrace();
            // a block that lacks a required key leaves no half-filled config to pass isValid
            config = null;
        }
    }

    /**
     * Builds a placement from its json entry; frequency capping settings are applied when present.
     */
    private PlacementInfo parsePlacement(JSONObject data, JSONObject placement) {
        // A null entry yields null, which parseConfig skips.
        if(placement!=null){
            String pidSwitchType = placement.optString("pid_switch_type", "1");
            String showReward = placement.optString("show_reward", "1");
            String freqUnitStr = placement.optString("pid_unit", FrequencyPeriod.PER_DAY.value);
            int freq = placement.optInt("pid_freq", 8);
            String pid = placement.optString("placement_id", "");
            String pidType = placement.optString("pid_type", "");
            String appwallType = placement.optString("appwall_type", "1");
            // The switch type comes from the top-level data object, so every placement gets the
            // same value.
            String tSwitchType = data.optString("t_switch_type", "1");
            // Only an exact match of PER_DAY's value selects daily capping; any other string falls
            // back to hourly. With no "pid_unit" and no "pid_freq" the cap is 8 per day.
            FrequencyPeriod freqUnit = TextUtils.equals(freqUnitStr, FrequencyPeriod.PER_DAY.value)
                    ? FrequencyPeriod.PER_DAY : FrequencyPeriod.PER_HOUR;
            DisplayCap frequency = buildFrequency(freqUnit, freq);
            PlacementInfo info = new PlacementInfo(pid, pidType, tSwitchType,
                    TextUtils.equals(pidSwitchType, "1"), TextUtils.equals(showReward, "1"),
                    appwallType, frequency);
            if (frequency != null) {
                // Capping settings reach CappingManager as each placement is parsed, before the
                // rest of the config has been built.
                CappingManager.applyCappingSettings(context, info);
            }
            return info;
        }
        return null;

    }

    private DisplayCap buildFrequency(FrequencyPeriod unit, int freq) {
        DisplayCap.Builder builder = new DisplayCap.Builder();
        // The cap is always built enabled, with the given period and count.
        builder.configure(true, unit, freq);
        return builder.build();
    }

    private JSONObject getChildObject(JSONObject json, String key) {
        // optJSONObject yields null when the key is missing or holds a non-object, and a null
        // parent also gives null, so callers need only a null check.
        return (json != null) ? json.optJSONObject(key) : null;
    }

    public RewardedVideoConfig getConfig() {
        return config;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<PlacementInfo> getPlacements() {
        return placements;
    }

    private Context getContext() {
        return context;
    }
}

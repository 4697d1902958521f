/*
 * Holds one placement's wall style as plain strings, filled by setters and read by getters named
 * for the screen element that uses each value. A setter and its getter therefore often differ in
 * name: setOfferBackColor feeds getInfoBackgroundColor, and setSubtitleText feeds getTips. Two
 * pairs of getters read the same field, so one setter controls two places on screen. Getters only
 * return a field and never change state, so the order of calls does not matter.
 */
package com.fennora.sdk.offer;

/**
 * The look of one offer-wall placement, as /wallcreative sends it. The wall screen reads the
 * header (title, tips, background) and the list adapter the rows (offer background, title and
 * tips colours, the reward amount's button colours and currency icon).
 */
public class OfferStyle {
    /**
     * Values are kept as the raw strings given. Nothing here parses colours or URLs, and a field
     * that is never set stays null, which its getter passes on unchanged.
     */
    private String offerBackEdge;
    private String offerBackColor;
    private String subtitleBackPic;
    private String appwallBackPic;
    private String offerTitleColor;
    private String overallFont;
    private String placementId;
    private String titleFont;
    private String subtitleColor;
    private String subtitleText;
    private String subtitleBackColor;
    private String appwallBackColor;
    private String offerDesColor;
    private String buttonBackColor;
    private String titleText;
    private String buttonBackPic;
    private String buttonTextColor;
    private String buttonBackEdge;
    private String offerBackPic;
    private String currencyIcon;
    private String buttonUnavailableColor;

    public void setOfferBackEdge(String offerBackEdge) {
        this.offerBackEdge = offerBackEdge;
    }

    public void setOfferBackColor(String offerBackColor) {
        this.offerBackColor = offerBackColor;
    }

    /**
     * Getter names follow the screen element, not the field: the offer row background comes from
     * offerBackColor.
     */
    public String getInfoBackgroundColor() {
        return offerBackColor;
    }

    public void setSubtitleBackPic(String subtitleBackPic) {
        this.subtitleBackPic = subtitleBackPic;
    }

    /**
     * The tips bar image comes from the subtitle picture, and the next getter gives the whole
     * wall's background image from the appwall picture.
     */
    public String getTipBgImage() {
        return subtitleBackPic;
    }

    public void setAppwallBackPic(String appwallBackPic) {
        this.appwallBackPic = appwallBackPic;
    }

    public String getBgImage() {
        return appwallBackPic;
    }

    public void setOfferTitleColor(String offerTitleColor) {
        this.offerTitleColor = offerTitleColor;
    }

    public String getTitleColor() {
        return offerTitleColor;
    }

    public void setOverallFont(String overallFont) {
        this.overallFont = overallFont;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setTitleFont(String titleFont) {
        this.titleFont = titleFont;
    }

    public void setSubtitleColor(String subtitleColor) {
        this.subtitleColor = subtitleColor;
    }

    /**
     * The tips text colour and, below, the tips text are the subtitle fields under other names.
     */
    public String getTipsColor() {
        return subtitleColor;
    }

    public void setSubtitleText(String subtitleText) {
        this.subtitleText = subtitleText;
    }

    public String getTips() {
        return subtitleText;
    }

    public void setSubtitleBackColor(String subtitleBackColor) {
        this.subtitleBackColor = subtitleBackColor;
    }

    public String getTipBgColor() {
        return subtitleBackColor;
    }

    public void setAppwallBackColor(String appwallBackColor) {
        this.appwallBackColor = appwallBackColor;
    }

    /**
     * The wall's background colour is read from appwallBackColor.
     */
    public String getBgColor() {
        return appwallBackColor;
    }

    public void setOfferDesColor(String offerDesColor) {
        this.offerDesColor = offerDesColor;
    }

    public void setButtonBackColor(String buttonBackColor) {
        this.buttonBackColor = buttonBackColor;
    }

    /**
     * The reward amount's background uses the button background colour.
     */
    public String getAmountBackgroundColor() {
        return buttonBackColor;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getTitle() {
        return titleText;
    }

    public void setButtonBackPic(String buttonBackPic) {
        this.buttonBackPic = buttonBackPic;
    }

    public void setButtonTextColor(String buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    /**
     * getAmountColor and getRewardTextColor both return buttonTextColor, so setting that one field
     * changes both.
     */
    public String getAmountColor() {
        return buttonTextColor;
    }

    public String getRewardTextColor() {
        return buttonTextColor;
    }

    public void setButtonBackEdge(String buttonBackEdge) {
        this.buttonBackEdge = buttonBackEdge;
    }

    public void setOfferBackPic(String offerBackPic) {
        this.offerBackPic = offerBackPic;
    }

    public void setCurrencyIcon(String currencyIcon) {
        this.currencyIcon = currencyIcon;
    }

    /**
     * getCoinIconUrl and getAmountIconUrl both return currencyIcon, so the places that use them
     * always show the same icon.
     */
    public String getCoinIconUrl() {
        return currencyIcon;
    }

    public String getAmountIconUrl() {
        return currencyIcon;
    }

    public void setButtonUnavailableColor(String buttonUnavailableColor) {
        this.buttonUnavailableColor = buttonUnavailableColor;
    }

    /**
     * The disabled background comes from buttonUnavailableColor.
     */
    public String getDisabledBackgroundColor() {
        return buttonUnavailableColor;
    }
}

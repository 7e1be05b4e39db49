// Stand-in for the AT Internet tracker (com.atinternet.tracker): a publisher (on-app ad) impression or click.
package com.atinternet.tracker;

public class OnAppAd {
    private final Tracker tracker;
    private final String campaignId;
    private String creation = "";
    private String variant = "";
    private String format = "";
    private String generalPlacement = "";
    private String detailedPlacement = "";
    private String advertiserId = "";
    private String url = "";

    OnAppAd(Tracker tracker, String campaignId) {
        this.tracker = tracker;
        this.campaignId = campaignId;
    }

    public OnAppAd setCreation(String value) {
        creation = value;
        return this;
    }

    public OnAppAd setVariant(String value) {
        variant = value;
        return this;
    }

    public OnAppAd setFormat(String value) {
        format = value;
        return this;
    }

    public OnAppAd setGeneralPlacement(String value) {
        generalPlacement = value;
        return this;
    }

    public OnAppAd setDetailedPlacement(String value) {
        detailedPlacement = value;
        return this;
    }

    public OnAppAd setAdvertiserId(String value) {
        advertiserId = value;
        return this;
    }

    public OnAppAd setUrl(String value) {
        url = value;
        return this;
    }

    private String describe() {
        return "PUB-" + campaignId + "-" + creation + "-" + variant + "-" + format + "-" + generalPlacement + "-"
                + detailedPlacement + "-" + advertiserId + "-" + url;
    }

    public void sendImpression() {
        tracker.dispatch(Tracker.hit("type", "AT", "ati", describe()));
    }

    public void sendTouch() {
        tracker.dispatch(Tracker.hit("type", "AT", "atc", describe()));
    }
}

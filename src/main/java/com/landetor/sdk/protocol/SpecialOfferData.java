/*
 * Holds one special offer parsed from a JSON object and writes it back as a JSON string with the
 * same keys, so a saved string can be passed to the constructor again. The constructor reads keys
 * in a fixed order and stops at the first missing or mistyped one. It logs that error and leaves
 * every later field at its default. Expiry is worked out by comparing finishedAt with the current
 * clock.
 */
package com.landetor.sdk.protocol;

import com.landetor.sdk.L;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialOfferData {

    private static final String TAG = "GOW.SpecialOfferData";
    private String camp;
    private List<String> products = new ArrayList<String>();
    private Date finishedAt;
    private float priceFactor = 1;
    private float countFactor = 1;
    private boolean redeemable = true;
    private boolean used = false;
    private String payload;

    /**
     * Because parsing stops at the first failing key, a missing "payload" leaves used false and
     * products empty. A missing "camp" leaves every field at its default and finishedAt null.
     */
    public SpecialOfferData(JSONObject jsOffer) {
        try {
            camp = jsOffer.getString("camp");
            priceFactor = (float) jsOffer.getDouble("priceFactor");
            countFactor = (float) jsOffer.getDouble("countFactor");
            redeemable = jsOffer.getBoolean("redeemable");
            finishedAt = new Date(jsOffer.getLong("finishedAt"));
            payload = jsOffer.getString("payload");
            // Only "used" is optional, so records written without it still parse fully and count
            // as not used.
            if (jsOffer.has("used")) {
                used = jsOffer.getBoolean("used");
            }
            JSONArray jsproducts = jsOffer.getJSONArray("products");
            for (int i = 0; i < jsproducts.length(); ++i) {
                String product = jsproducts.getString(i);
                products.add(product);
            }
        } catch (JSONException ex) {
            L.e(TAG, ex.getMessage());
        }
    }

    /**
     * Returns null if building the JSON throws. A null finishedAt, left by a constructor that
     * failed before that key, makes getTime throw, so such an offer saves as null.
     */
    public String save() {
        String str = null;
        try {
            JSONObject preferencesOffer = new JSONObject();
            preferencesOffer.put("camp", camp);
            preferencesOffer.put("priceFactor", priceFactor);
            preferencesOffer.put("countFactor", countFactor);
            preferencesOffer.put("redeemable", redeemable);
            preferencesOffer.put("finishedAt", finishedAt.getTime());
            preferencesOffer.put("used", used);
            preferencesOffer.put("payload", payload);
            JSONArray jsproducts = new JSONArray();
            for (String product : products) {
                jsproducts.put(product);
            }
            preferencesOffer.put("products", jsproducts);
            str = preferencesOffer.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return str;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean value) {
        used = value;
    }

    public String getId() {
        return camp == null ? "" : camp;
    }

    public Date getFinishedAt() {
        // A missing end time reports the epoch instead of null.
        return finishedAt == null ? new Date(0) : finishedAt;
    }

    /**
     * Returns the internal list itself, so a caller's changes alter this offer.
     */
    public List<String> getProducts() {
        return products;
    }

    public float getPriceFactor() {
        return priceFactor;
    }

    public float getCountFactor() {
        return countFactor;
    }

    public boolean isExpired() {
        return getLeftTime() <= 0;
    }

    public String getPayload() {
        return payload;
    }

    /**
     * Milliseconds until finishedAt, negative once it has passed. A null finishedAt gives -1, so
     * isExpired treats the offer as expired.
     */
    public long getLeftTime() {
        return (finishedAt == null) ? -1 : finishedAt.getTime() - System.currentTimeMillis();
    }

    public boolean isRedeemable() {
        return redeemable;
    }
}

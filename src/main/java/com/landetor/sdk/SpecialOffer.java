package com.landetor.sdk;

import java.util.Date;

public class SpecialOffer {
    public String payload;
    public String campaign;
    public String product;
    public float priceFactor;
    public float countFactor;
    /**
     * Defaults to creation time, so a new offer already reads as expired until a later finish date
     * is set.
     */
    public Date finishedAt = new Date();

    public boolean isExpired() {
        return getLeftTime() <= 0;
    }

    public long getLeftTime() {
        long left_time;
        if (finishedAt == null) {
            // A missing finish date gives -1, so isExpired reports true.
            left_time = -1;
        } else {
            Date now = new Date(System.currentTimeMillis());
            left_time = finishedAt.getTime() - now.getTime();
        }
        return left_time;
    }

    /**
     * Return true if offer contains count multiplier
     *
     * @return true if offer contains count multiplier (more then 1x, i.e. 2x, 2.5x, 3x)
     */
    public boolean hasCountFactor() {
        return countFactor > 1;
    }

    /**
     * Return true if offer contains price multiplier
     *
     * @return true if offer contains price multiplier (less then 1x, i.e. 0.5x, 0.8x, 0.95x)
     */
    public boolean hasPriceFactor() {
        return priceFactor < 1;
    }

}

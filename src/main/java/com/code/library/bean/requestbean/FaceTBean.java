package com.code.library.bean.requestbean;

/**
 * Face similarity (percent) a comparison must exceed to count as the same person.
 */
public class FaceTBean {

    private float threshold;

    public float getThreshold() {
        return threshold;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    @Override
    public String toString() {
        return "FaceTBean{threshold=" + threshold + "}";
    }
}

package com.code.popchat.bean;

/**
 * One exchange option: this many beans for this many diamonds.
 */
public class ExChangeBean {
    private double beans;
    private double diamond;

    public ExChangeBean() {
    }

    public double getBeans() {
        return beans;
    }

    public void setBeans(double beans) {
        this.beans = beans;
    }

    public double getDiamond() {
        return diamond;
    }

    public void setDiamond(double diamond) {
        this.diamond = diamond;
    }
}

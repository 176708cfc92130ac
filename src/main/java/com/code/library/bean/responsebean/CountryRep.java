package com.code.library.bean.responsebean;

/**
 * A country of the country list: its name and dialling number.
 */
public class CountryRep {

    private String countryName;
    private String countryNum;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryNum() {
        return countryNum;
    }

    public void setCountryNum(String countryNum) {
        this.countryNum = countryNum;
    }
}

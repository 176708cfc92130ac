package com.code.popchat.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * An entry of the option picker: a name and its number. The report screen fills it with report
 * reasons ("name*code"), countryNumber being the reason code.
 */
public class CountryBean implements IPickerViewData {
    private int id;
    private String countryName;
    private String countryNumber;

    public CountryBean(int id, String countryName, String countryNumber) {
        this.id = id;
        this.countryName = countryName;
        this.countryNumber = countryNumber;
    }


    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryNumber() {
        return countryNumber;
    }

    @Override
    public String getPickerViewText() {
        return countryName;
    }
}

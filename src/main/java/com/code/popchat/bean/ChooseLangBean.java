package com.code.popchat.bean;

/**
 * A language row of the language list; select marks the chosen one.
 */
public class ChooseLangBean {
    private String langName;
    private boolean select;

    public ChooseLangBean() {
    }

    public String getLangName() {
        return langName;
    }

    public void setLangName(String langName) {
        this.langName = langName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}

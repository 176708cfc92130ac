/*
 * Stand-in for com.amazonaws.services.translate.model.TranslateTextResult of the AWS Android SDK
 * (Amazon Translate is a cloud service): the translated text.
 */
package com.amazonaws.services.translate.model;

public class TranslateTextResult {
    private final String translatedText;

    public TranslateTextResult(String translatedText) {
        this.translatedText = translatedText;
    }

    public String getTranslatedText() {
        return translatedText;
    }
}

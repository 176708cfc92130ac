/*
 * Stand-in for com.amazonaws.services.translate.model.TranslateTextRequest of the AWS Android SDK
 * (Amazon Translate is a cloud service): the text and the source and target language codes.
 */
package com.amazonaws.services.translate.model;

public class TranslateTextRequest {
    private String text;
    private String sourceLanguageCode;
    private String targetLanguageCode;

    public TranslateTextRequest withText(String text) {
        this.text = text;
        return this;
    }

    public TranslateTextRequest withSourceLanguageCode(String sourceLanguageCode) {
        this.sourceLanguageCode = sourceLanguageCode;
        return this;
    }

    public TranslateTextRequest withTargetLanguageCode(String targetLanguageCode) {
        this.targetLanguageCode = targetLanguageCode;
        return this;
    }

    public String getText() {
        return text;
    }

    public String getSourceLanguageCode() {
        return sourceLanguageCode;
    }

    public String getTargetLanguageCode() {
        return targetLanguageCode;
    }
}

package com.syrino.videosongstatus.bean;

/**
 * A language that videos can be listed by.
 */
public class Language {

    private String language;

    public Language(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}

/*
 * Carries the id and five style fields of StyleSettingDict, but not itemID, itemPID, userID or
 * itemType. It has a getter and setter for each field and no checks of its own.
 */
package com.gardevik.tbq.web.rest.vm;

/**
 * A style setting dictionary entry as the web API receives it.
 */
public class StyleSettingDictVM {
    /**
     * Boxed Integers, so a field that is left out stays null rather than reading as 0.
     */
    private Integer id;
    private Integer fillColor;
    private Integer fontColor;
    private String fontName;
    private Integer fontSize;
    private Integer fontStyle;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getFillColor() {
        return fillColor;
    }

    public void setFillColor(Integer fillColor) {
        this.fillColor = fillColor;
    }

    public Integer getFontColor() {
        return fontColor;
    }

    public void setFontColor(Integer fontColor) {
        this.fontColor = fontColor;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }

    public Integer getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(Integer fontStyle) {
        this.fontStyle = fontStyle;
    }

}

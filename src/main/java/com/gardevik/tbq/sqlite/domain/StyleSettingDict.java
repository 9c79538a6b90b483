/*
 * Has the same ten fields as StyleSetting, but the two classes share no type, so values move
 * between them only by copying each property. It is a bare bean with no equals or toString.
 */
package com.gardevik.tbq.sqlite.domain;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's shape, and any change to
 * its fields or methods alters it for serialized copies.
 */
public class StyleSettingDict implements Serializable {
    private Integer id;
    private Integer itemID;
    private Integer itemPID;
    private Integer userID;
    private Integer itemType;
    private String fontName;
    private Integer fontSize;
    private Integer fontStyle;
    private Integer fontColor;
    private Integer fillColor;

    public StyleSettingDict() {

    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getItemID() {
        return itemID;
    }

    public void setItemID(Integer itemID) {
        this.itemID = itemID;
    }

    public Integer getItemPID() {
        return itemPID;
    }

    public void setItemPID(Integer itemPID) {
        this.itemPID = itemPID;
    }

    public Integer getUserID() {
        return userID;
    }

    public void setUserID(Integer userID) {
        this.userID = userID;
    }

    public Integer getItemType() {
        return itemType;
    }

    public void setItemType(Integer itemType) {
        this.itemType = itemType;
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

    public Integer getFontColor() {
        return fontColor;
    }

    public void setFontColor(Integer fontColor) {
        this.fontColor = fontColor;
    }

    public Integer getFillColor() {
        return fillColor;
    }

    public void setFillColor(Integer fillColor) {
        this.fillColor = fillColor;
    }
}

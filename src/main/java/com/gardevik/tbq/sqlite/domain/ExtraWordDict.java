/*
 * Holds an ID, a word and its order number, and toJson turns the word and order number into a
 * fastjson JSONObject.
 */
package com.gardevik.tbq.sqlite.domain;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class ExtraWordDict implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Plain ints, so an unset ID or order number reads as 0.
     */
    private int ID;
    private String Word;
    private int OrderNumber;

    public ExtraWordDict() {

    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public String getWord() {
        return Word;
    }

    public void setWord(String word) {
        Word = word;
    }

    public int getOrderNumber() {
        return OrderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        OrderNumber = orderNumber;
    }

    /**
     * ID is left out, and the keys are spelled exactly like the fields, Word and OrderNumber.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Word", getWord());
        jsonObject.put("OrderNumber", getOrderNumber());
        return jsonObject;
    }
}

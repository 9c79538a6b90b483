/*
 * Holds an ID, a unit and its description, and toJson turns the unit and description into a
 * fastjson JSONObject.
 */
package com.gardevik.tbq.sqlite.domain;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class UnitDict implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A plain int, so an unset ID reads as 0.
     */
    private int ID;
    private String Unit;
    private String Description;

    public UnitDict() {

    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    /**
     * ID is left out, and the keys are spelled exactly like the fields, Unit and Description.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Unit", getUnit());
        jsonObject.put("Description", getDescription());
        return jsonObject;
    }
}

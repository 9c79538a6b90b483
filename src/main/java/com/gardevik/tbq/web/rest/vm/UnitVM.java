/*
 * Plain bean that carries one unit dictionary entry: its id, unit name and description. Unlike the
 * trade entry, its id is a primitive int, so an absent id reads as 0 rather than null.
 */
package com.gardevik.tbq.web.rest.vm;

/**
 * A unit dictionary entry as the web API receives it.
 */
public class UnitVM {
    private int id;
    private String unit;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}

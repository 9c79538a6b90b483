/*
 * Plain bean that carries one trade dictionary entry: its id, trade name and description, set and
 * read only through the getters and setters. The id is a boxed Integer, so it stays null when a
 * request leaves it out.
 */
package com.gardevik.tbq.web.rest.vm;

/**
 * A trade dictionary entry as the web API receives it.
 */
public class TradeVM {
    private Integer id;
    private String trade;
    private String description;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTrade() {
        return trade;
    }

    public void setTrade(String trade) {
        this.trade = trade;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}

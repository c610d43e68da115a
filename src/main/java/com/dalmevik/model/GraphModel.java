package com.dalmevik.model;

/**
 * One pie chart slice: its name and amount as text.
 */
public class GraphModel {

    private String name;
    private String amt;

    public GraphModel(String name, String amt) {
        this.name = name;
        this.amt = amt;
    }

    public String getName() {
        return name;
    }

    public String getAmt() {
        return amt;
    }
}

/*
 * Plain holder for an id, a realname and a house_no, built either empty or with all three values
 * at once.
 */
package com.garnetec.digitalscale.modle;

public class House {
    /**
     * Boxed Double, so id is null when the no-argument constructor is used.
     */
    private Double id;
    private String realname;
    private String house_no;

    public House(Double id, String realname, String house_no) {
        this.id = id;
        this.realname = realname;
        this.house_no = house_no;
    }

    public Double getId() {
        return id;
    }

    public void setId(Double id) {
        this.id = id;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getHouse_no() {
        return house_no;
    }

    public void setHouse_no(String house_no) {
        this.house_no = house_no;
    }

    public House() {
    }
}

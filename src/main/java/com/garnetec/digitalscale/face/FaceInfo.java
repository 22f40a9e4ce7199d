/*
 * Holds one member's face entry, with its member number and face string, plus a flag FaceHelper
 * sets while matching server entries against the saved list.
 */
package com.garnetec.digitalscale.face;

public class FaceInfo {
    private String face;
    private String member_no;
    /**
     * Reset to false on every local entry at the start of a sync and set true only when the server
     * and local face strings match.
     */
    private boolean ischecked=false;
    public boolean isIscheck() {
        return ischecked;
    }

    public void setIscheck(boolean check) {
        this.ischecked = check;
    }

    public String getMember_no() {
        return member_no;
    }

    public void setMember_no(String member_no) {
        this.member_no = member_no;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }
}

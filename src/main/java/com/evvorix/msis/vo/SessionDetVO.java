/*
 * Holds session details in public fields; the date and time are separate Strings with no format
 * enforced, and toString quotes every field except the Integer sessionID.
 */
package com.evvorix.msis.vo;

public class SessionDetVO {

    public Integer sessionID;
    public String facultyName;
    public String sessionDate;
    public String sessionTime;
    public String sessionDesc;

    public SessionDetVO() {
    }

    @Override
    public String toString() {
        return "SessionDetVO{" +
                "sessionID=" + sessionID +
                ", facultyName='" + facultyName + '\'' +
                ", sessionDate='" + sessionDate + '\'' +
                ", sessionTime='" + sessionTime + '\'' +
                ", sessionDesc='" + sessionDesc + '\'' +
                '}';
    }
}

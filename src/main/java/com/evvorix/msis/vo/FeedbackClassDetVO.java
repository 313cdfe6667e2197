/*
 * Holds six public fields with no logic; the four Integer ids stay null until assigned.
 */
package com.evvorix.msis.vo;

public class FeedbackClassDetVO {

    public Integer sessionID;
    public String sessionDesc;
    public String endDate;
    public Integer batchID;
    public Integer facultyID;
    public Integer enrollID;

    public FeedbackClassDetVO() {
    }

}

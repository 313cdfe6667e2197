/*
 * Holds ques_id, ques and five option strings opt1 to opt5 as public fields.
 */
package com.evvorix.msis.vo;

public class FeedbackQuesVO {

    public FeedbackQuesVO() {
    }

    public String ques_id;
    public String ques;
    public String opt1;
    public String opt2;
    public String opt3;
    public String opt4;
    public String opt5;

}

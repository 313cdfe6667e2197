/*
 * Holds six String properties, each behind a getter and setter, with no parsing or checks, so any
 * format inside questionIds, ansMarked or timePerQuestion is left to the callers that fill and
 * read them.
 */
package com.evvorix.msis.vo;

public class QSetAttemptVO {
    private String questionIds;
    private String ansMarked;
    private String qSetId; // Question Set
    private String timePerQuestion;
    private String questionLevel;

    public String getQuestionLevel() {
        return questionLevel;
    }

    public void setQuestionLevel(String questionLevel) {
        this.questionLevel = questionLevel;
    }

    public String getAnsMarked() {
        return ansMarked;
    }

    public void setAnsMarked(String ansMarked) {
        this.ansMarked = ansMarked;
    }

    public String getQuestionIds() {
        return questionIds;
    }

    public void setQuestionIds(String questionIds) {
        this.questionIds = questionIds;
    }

    public String getTimePerQuestion() {
        return timePerQuestion;
    }

    public void setTimePerQuestion(String timePerQuestion) {
        this.timePerQuestion = timePerQuestion;
    }

    /**
     * getqSetId and setqSetId keep the field's lower-case q, and standard bean introspection reads
     * this pair as the property qSetId.
     */
    public String getqSetId() {
        return qSetId;
    }

    public void setqSetId(String qSetId) {
        this.qSetId = qSetId;
    }

    /**
     * Declared after the other accessors but stored and exposed the same way as the other fields.
     */
    private String moduleName;

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
}

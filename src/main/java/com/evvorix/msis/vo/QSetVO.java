/*
 * Holds nine String properties, each with a plain getter and setter and no conversion, so counts
 * such as correctCount and flags such as isAttempted and isSynced are kept as text and must be
 * parsed by whoever reads them.
 */
package com.evvorix.msis.vo;

public class QSetVO {

    private String qSetId;
    private String productId;
    private String isAttempted;
    /**
     * The counts are Strings, so null or non-numeric text can be stored; nothing here keeps the
     * correct, incorrect and unattempted counts consistent with each other.
     */
    private String correctCount;
    private String inCorrectCount;
    private String isSynced;
    private String section;
    private String unattemptedCount;
    private String difficultyLevel;

    public String getDifficultyLevel() {
        return difficultyLevel;
    }

    public void setDifficultyLevel(String difficultyLevel) {
        this.difficultyLevel = difficultyLevel;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getUnattemptedCount() {
        return unattemptedCount;
    }

    public void setUnattemptedCount(String unattemptedCount) {
        this.unattemptedCount = unattemptedCount;
    }

    /**
     * The lower-case q matches the field name, giving the bean property qSetId.
     */
    public String getqSetId() {
        return qSetId;
    }

    public void setqSetId(String qSetId) {
        this.qSetId = qSetId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Returns the stored text unchanged, or null if it was never set.
     */
    public String getIsAttempted() {
        return isAttempted;
    }

    public void setIsAttempted(String isAttempted) {
        this.isAttempted = isAttempted;
    }

    public String getCorrectCount() {
        return correctCount;
    }

    public void setCorrectCount(String correctCount) {
        this.correctCount = correctCount;
    }

    public String getInCorrectCount() {
        return inCorrectCount;
    }

    public void setInCorrectCount(String inCorrectCount) {
        this.inCorrectCount = inCorrectCount;
    }

    public String getIsSynced() {
        return isSynced;
    }

    public void setIsSynced(String isSynced) {
        this.isSynced = isSynced;
    }
}

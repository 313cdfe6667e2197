/*
 * Extends QuestionVO with two String fields, productId and testType, each read and written through
 * a plain getter and setter pair.
 */
package com.evvorix.msis.vo;

public class BookmarkQuestionVO extends QuestionVO{

    private String productId;
    private String testType;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String pid) {
        this.productId = pid;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String tt) {
        this.testType = tt;
    }

}

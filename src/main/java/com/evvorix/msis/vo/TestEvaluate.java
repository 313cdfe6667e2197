/*
 * Holds QuestionResponse entries plus correct and incorrect answer counts; nothing here computes
 * the counts from the list, so callers keep them consistent.
 */
package com.evvorix.msis.vo;

import java.util.LinkedList;
import java.util.List;

public class TestEvaluate {
    private List<QuestionResponse> questionResponse;

    private int noOfCorrectAnswers;
    private int noOfIncorrectAnswers;

    /**
     * An empty LinkedList up front means the getter returns a list, not null, until
     * setQuestionResponse replaces it.
     */
    public TestEvaluate() {
        this.questionResponse = new LinkedList<>();
    }

    public List<QuestionResponse> getQuestionResponse() {
        return questionResponse;
    }

    /**
     * Stores the given reference as is.
     */
    public void setQuestionResponse(List<QuestionResponse> questionResponse) {
        this.questionResponse = questionResponse;
    }

    public int getNoOfCorrectAnswers() {
        return noOfCorrectAnswers;
    }

    public void setNoOfCorrectAnswers(int noOfCorrectAnswers) {
        this.noOfCorrectAnswers = noOfCorrectAnswers;
    }

    public int getNoOfIncorrectAnswers() {
        return noOfIncorrectAnswers;
    }

    public void setNoOfIncorrectAnswers(int noOfIncorrectAnswers) {
        this.noOfIncorrectAnswers = noOfIncorrectAnswers;
    }

}

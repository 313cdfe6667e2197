package com.evvorix.msis.vo;

/**
 * The answer given to one question during a quiz. selectedOption uses the same form as
 * correctOption ("1".."5" or "a".."e") so the two compare as strings.
 */
public class QuestionResponse {

    private int questionNumber;
    private String correctOption;
    private String selectedOption;
    private String timeTaken;

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    public String getCorrectOption() {
        return correctOption;
    }

    public void setCorrectOption(String correctOption) {
        this.correctOption = correctOption;
    }

    public String getSelectedOption() {
        return selectedOption;
    }

    public void setSelectedOption(String selectedOption) {
        this.selectedOption = selectedOption;
    }

    public void setTimeTaken(String timeTaken) {
        this.timeTaken = timeTaken;
    }
}

/*
 * Holds one question row in string fields, with a getter and a setter for each. Nothing is checked
 * or converted, so values pass through in the form the tables store them.
 */
package com.evvorix.msis.vo;

/**
 * One question of a Test Gym, GA or diagnostic set, as stored in the questions tables. Every
 * value is a string, the ids included. Not final: BookmarkQuestionVO extends it.
 */
public class QuestionVO {

    private String qSetId;
    /**
     * Several questions share one qSetId, and this id tells them apart.
     */
    private String questionId;
    /**
     * Optional lead-in text shown with the question; it is empty in most rows that AppConstants
     * inserts.
     */
    private String instruction;
    /**
     * The question itself as an HTML fragment, such as <p>...</p>.
     */
    private String description;
    /**
     * option1 to option5 are the five choices as HTML, and option n is the right one when
     * correctOption is "n".
     */
    private String option1;
    private String option2;
    private String option3;
    private String option4;
    private String option5;
    /**
     * Stored as "1" to "5" in the rows AppConstants inserts. Answers are compared against it as
     * strings, so the marked option must use the same form.
     */
    private String correctOption;
    private String solution;
    private String difficultyLevel;
    /**
     * The option the user chose, in correctOption's form; it starts empty in inserted rows.
     */
    private String optionMarked;
    /**
     * Time spent on the question, also a string and also empty in freshly inserted rows.
     */
    private String timeTaken;
    /**
     * A flag string, "F" in the rows AppConstants inserts.
     */
    private String isBookmarked;

    public String getqSetId() {
        return qSetId;
    }

    public void setqSetId(String qSetId) {
        this.qSetId = qSetId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOption1() {
        return option1;
    }

    public void setOption1(String option1) {
        this.option1 = option1;
    }

    public String getOption2() {
        return option2;
    }

    public void setOption2(String option2) {
        this.option2 = option2;
    }

    public String getOption3() {
        return option3;
    }

    public void setOption3(String option3) {
        this.option3 = option3;
    }

    public String getOption4() {
        return option4;
    }

    public void setOption4(String option4) {
        this.option4 = option4;
    }

    public String getOption5() {
        return option5;
    }

    public void setOption5(String option5) {
        this.option5 = option5;
    }

    public String getCorrectOption() {
        return correctOption;
    }

    public void setCorrectOption(String correctOption) {
        this.correctOption = correctOption;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getDifficultyLevel() {
        return difficultyLevel;
    }

    public void setDifficultyLevel(String difficultyLevel) {
        this.difficultyLevel = difficultyLevel;
    }

    public String getOptionMarked() {
        return optionMarked;
    }

    public void setOptionMarked(String optionMarked) {
        this.optionMarked = optionMarked;
    }

    public String getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(String timeTaken) {
        this.timeTaken = timeTaken;
    }

    public String getIsBookmarked() {
        return isBookmarked;
    }

    public void setIsBookmarked(String isBookmarked) {
        this.isBookmarked = isBookmarked;
    }
}

/*
 * Holds one word's id, spelling, part of speech, meaning, status and synonym as plain strings,
 * each with a getter and a setter; nothing is checked or converted, so whatever string or null is
 * set is what the matching getter returns.
 */
package com.evvorix.msis.vo;

/**
 * One vocabulary word of the wordlist table; status is "M" (mastered) or "U" (unmastered).
 */
public class WordVO {

    private String id;
    private String word;
    private String partOfSpeech;
    private String meaning;
    private String status;
    private String synonym;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getPartOfSpeech() {
        return partOfSpeech;
    }

    public void setPartOfSpeech(String partOfSpeech) {
        this.partOfSpeech = partOfSpeech;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Nothing here limits status to the two values named in the class comment, so callers must
     * pass one of them themselves.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getSynonym() {
        return synonym;
    }

    public void setSynonym(String synonym) {
        this.synonym = synonym;
    }
}

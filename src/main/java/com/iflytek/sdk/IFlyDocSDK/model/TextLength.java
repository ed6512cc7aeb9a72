/*
 * Holds three document counts: characters including spaces, characters excluding spaces, and
 * words. Each is a plain int that starts at 0 until its setter is called, so an unset object
 * reports zero for all three.
 */
package com.iflytek.sdk.IFlyDocSDK.model;

/**
 * @describe: 文档字数长度，获取文档字数时使用
 */

public class TextLength {

    private int countCharsWithSpace;
    private int countCharsWithoutSpaces;
    private int countWords;

    public int getCountCharsWithSpace() {
        return countCharsWithSpace;
    }

    public int getCountCharsWithoutSpaces() {
        return countCharsWithoutSpaces;
    }

    public int getCountWords() {
        return countWords;
    }

    public void setCountCharsWithSpace(int countCharsWithSpace) {
        this.countCharsWithSpace = countCharsWithSpace;
    }

    public void setCountCharsWithoutSpaces(int countCharsWithoutSpaces) {
        this.countCharsWithoutSpaces = countCharsWithoutSpaces;
    }

    public void setCountWords(int countWords) {
        this.countWords = countWords;
    }
}

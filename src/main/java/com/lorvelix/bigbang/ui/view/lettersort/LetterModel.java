/*
 * Holds the single letter string that LetterComparator sorts items by.
 */
package com.lorvelix.bigbang.ui.view.lettersort;

/**
    按字母排序的数据模型
 */
public class LetterModel {
    public String letter;
}

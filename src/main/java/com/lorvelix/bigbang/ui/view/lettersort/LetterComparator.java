/*
 * Orders LetterModel items by their letter string in ascending order and puts every item whose
 * letter is "#" after all others, with two "#" items comparing equal.
 */
package com.lorvelix.bigbang.ui.view.lettersort;

import java.util.Comparator;

/**
 * 比较规则类
 */

public class LetterComparator implements Comparator<LetterModel> {
    @Override
    public int compare(LetterModel lhs, LetterModel rhs) {
        if (rhs.letter.equals("#")) {
            return lhs.letter.equals("#") ? 0 : -1;
        } else if (lhs.letter.equals("#")) {
            return 1;
        } else {
            return lhs.letter.compareTo(rhs.letter);
        }
    }
}

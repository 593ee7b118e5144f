/*
 * Holds one option's name, fixed when the option is built, and a shared table of letter names by
 * index.
 */
package com.lorvelix.bigbang.ui.addinteraction.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * One option of a choice interaction, shown and answered by its name.
 */
public class OptionBean {

    /**
     * Option names by position: 0 is "A" up to 7, "H" (a choice has 2 to 8 options).
     */
    public static final Map<Integer, String> map = new HashMap<>();

    static {
        for (int i = 0; i < 8; i++) {
            // Adding i to 'A' gives the i-th capital letter: 2 gives 'C'.
            map.put(i, String.valueOf((char) ('A' + i)));
        }
    }

    private String name;

    public OptionBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

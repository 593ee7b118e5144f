/*
 * Pairs a country name with its code, and the constructor also sets the letter field inherited
 * from LetterModel.
 */
package com.lorvelix.bigbang.ui.model.login;

import com.lorvelix.bigbang.ui.view.lettersort.LetterModel;

public class CountryInfo extends LetterModel {
    public String countryName;
    public String countryCode;

    public CountryInfo(String countryName, String countryCode, String letter) {
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.letter = letter;
    }
}

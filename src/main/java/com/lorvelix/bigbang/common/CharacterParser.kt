/*
 * Spells text through pinyin4j with one shared output format: toneless, lower case, one reading
 * per character.
 */
package com.lorvelix.bigbang.common

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType

/**
 * Spells Chinese text in pinyin for sorting and filtering lists by letter.
 */
object CharacterParser {

    /**
     * Built once and reused by every call; WITH_V writes ü as the letter v, so a reading like lü
     * comes out as lv.
     */
    private val mFormat = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
        vCharType = HanyuPinyinVCharType.WITH_V
    }

    /**
     * Each Chinese character becomes its (first) pinyin reading in lower case, every other
     * character stays as it is: "张三a" gives "zhangsana". Null gives "".
     */
    @JvmStatic
    fun getSelling(text: String?): String {
        val builder = StringBuilder()
        text?.forEach { c ->
            val readings = try {
                // Gives null for a character with no pinyin, such as a Latin letter or digit, and
                // several readings for a character read more than one way.
                PinyinHelper.toHanyuPinyinStringArray(c, mFormat)
            } catch (e: Exception) {
                // A conversion error is treated like no reading, so that character is copied
                // unchanged.
                null
            }
            if (readings.isNullOrEmpty()) builder.append(c) else builder.append(readings[0])
        }
        return builder.toString()
    }
}

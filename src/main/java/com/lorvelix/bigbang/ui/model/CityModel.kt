/*
 * Both fields stay null when the JSON entry lacks them.
 */
package com.lorvelix.bigbang.ui.model

/**
 * One province of the assets' citys.json and the names of its cities.
 */
class CityModel {
    var name: String? = null
    var city: List<String>? = null
}

/*
 * Holds an id, a count named good and a relation; the constructors set the id alone, or the id
 * with good.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel

class SimpleCommonModel : IBaseModel {
    var id:String? = ""
    var good:Int = 0
    var relation:String? = null
    constructor(){
    }
    constructor(id:String?){
        this.id=id
    }
    constructor(id:String?,good:Int){
        this.id=id
        this.good=good
    }
}

/*
 * Builds a report. The constructor sets report_type, and each set method assigns one field and
 * returns this, so calls chain, for example ReportModel(1).setUID(u).setStoryID(s). The reason_id
 * and reason fields have no chaining setter and are assigned directly.
 */
package com.lorvelix.bigbang.ui.model

/**
 * The constructor parameter is not a property; init copies it into the nullable report_type field.
 */
class ReportModel(report_type: Int?) {
    var report_type:Int? = null
    var uid : String? = null
    var story_id : String? = null
    var comment_id : String? = null
    var group_id : String? = null
    var reason_id : String? = null
    var reason : String? = null
    var topic : String? = null
    var texts : List<String>? = null
    var pics : List<String>? = null
    var videos : List<String>? = null

    init {
        this.report_type = report_type
    }

    fun setUID(uid : String?) : ReportModel{
        this.uid = uid
        return this
    }

    fun setStoryID(story_id : String?) : ReportModel{
        this.story_id = story_id
        return this
    }

    fun setCommentID(comment_id : String?) : ReportModel{
        this.comment_id = comment_id
        return this
    }

    fun setGroupID(group_id : String?) : ReportModel{
        this.group_id = group_id
        return this
    }

    fun setTopic(topic : String?) : ReportModel{
        this.topic = topic
        return this
    }

    /**
     * Stores the given list reference without copying, so later changes to the caller's list show
     * here too.
     */
    fun setTexts(texts : List<String>?) : ReportModel{
        this.texts = texts
        return this
    }

    fun setPics(pics : List<String>?) : ReportModel{
        this.pics = pics
        return this
    }

    fun setVideos(videos : List<String>?) : ReportModel{
        this.videos = videos
        return this
    }
}

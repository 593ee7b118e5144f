/*
 * Reply model parsed from the story-add request sent by PublishUGCPresenter.
 */
package com.lorvelix.bigbang.ui.ugc.publish.bean

import com.lorvelix.bigbang.base.interfaces.IBaseModel

class PublishUGCModel : IBaseModel {
    var story_ids: StoryId? = null
}

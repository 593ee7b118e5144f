package com.lorvelix.bigbang.ui.ugc.publish.bean;

import com.lorvelix.bigbang.ui.ugc.browse.model.StoryRes;

import java.util.List;

/**
 * Plain holder for a list of StoryRes. The list stays null until it is set.
 */
public class Digest {
    private List<StoryRes> digest_res;

    public List<StoryRes> getDigest_res() {
        return digest_res;
    }

    public void setDigest_res(List<StoryRes> digest_res) {
        this.digest_res = digest_res;
    }
}

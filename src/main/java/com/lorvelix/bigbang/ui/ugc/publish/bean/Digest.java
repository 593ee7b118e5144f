package com.lorvelix.bigbang.ui.ugc.publish.bean;

import com.lorvelix.bigbang.ui.ugc.browse.model.Re;

import java.util.List;

/**
 * Plain holder for a list of Re. The list stays null until it is set.
 */
public class Digest {
    private List<Re> digest_res;

    public List<Re> getDigest_res() {
        return digest_res;
    }

    public void setDigest_res(List<Re> digest_res) {
        this.digest_res = digest_res;
    }
}

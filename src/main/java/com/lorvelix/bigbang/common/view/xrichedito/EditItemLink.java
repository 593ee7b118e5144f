/*
 * Holds a shared link for the rich editor and records how parsing it ended. It starts as an
 * unparsed link of DEF_TYPE. One of the init methods then fills in video or article data and sets
 * both parseState and the inherited type: VIDEO_TYPE marks a parsed remote or local video, and
 * DEF_TYPE marks an article, a failed parse or an unparsed link. isParseOk, isLocalVideo and
 * isPicNeedUpload read that state back.
 */
package com.lorvelix.bigbang.common.view.xrichedito;

import android.text.TextUtils;

public class EditItemLink extends EditItem {
    public static final int DEF_TYPE = 9;
    public static final int VIDEO_TYPE = 10;
    private static final int UNDEFINED = 0;
    private static final int VIDEO_PARSE = 1;
    private static final int ARTICLE_PARSE = 2;
    public static final int LOCAL_VIDEO_TYPE = 1002;

    private int parseState;// 是否解析完成

    private String title; //文章的标题
    private String subtitle;//文章的摘要

    private String playUrl;
    private String coverImgUrl;

    /**
     * Kind of link, set from outside through setLinkType or by initLocalVideoParse;
     * initUndefinedParse resets it to 0.
     */
    private int linkType;

    public EditItemLink(String url) {
        //url分享
        type = DEF_TYPE;
        content = url;
        parseState = UNDEFINED;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void initVideoParse(String playUrl, String coverImgUrl) {
        this.playUrl = playUrl;
        this.coverImgUrl = coverImgUrl;
        parseState = VIDEO_PARSE;
        type = VIDEO_TYPE;
    }

    public void initArticleParse(String title, String subtitle, String coverImgUrl) {
        this.title = title;
        // 摘要为空时用标题代替
        if (TextUtils.isEmpty(subtitle)) {
            this.subtitle = title;
        } else {
            this.subtitle = subtitle;
        }
        this.coverImgUrl = coverImgUrl;
        parseState = ARTICLE_PARSE;
        type = DEF_TYPE;
    }

    public void initUndefinedParse() {
        linkType = UNDEFINED;
        // -1 marks a finished but failed parse, kept apart from 0 (not yet parsed); isParseOk is
        // false for both.
        parseState = -1;
        type = DEF_TYPE;
    }

    int getParseState() {
        return parseState;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public int getLinkType() {
        return linkType;
    }

    /**
     * 链接是否解析成功（视频或文章）
     */
    public boolean isParseOk() {
        return parseState == VIDEO_PARSE || parseState == ARTICLE_PARSE;
    }

    /**
     * 图片是否需要上传
     */
    public boolean isPicNeedUpload() {
        // Only linkType 1 or 1000 returns true, so a local video (1002) returns false.
        return linkType == 1 || linkType == 1000;
    }

    public boolean isLocalVideo() {
        return linkType == LOCAL_VIDEO_TYPE;
    }

    public void initLocalVideoParse(String url){
        linkType = LOCAL_VIDEO_TYPE;
        playUrl = url;
        // The cover url is built by appending a fixed query suffix to the play url.
        coverImgUrl = url + "?vframe/jpg/offset/0/";//直接解析视频的第一帧
        parseState = VIDEO_PARSE;
        type = VIDEO_TYPE;
    }

}

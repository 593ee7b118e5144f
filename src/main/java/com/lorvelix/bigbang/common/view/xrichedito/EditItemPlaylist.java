package com.lorvelix.bigbang.common.view.xrichedito;

/**
 * 歌单
 */

public class EditItemPlaylist extends EditItem {
}

package com.lorvelix.bigbang.common.view.xrichedito;

/**
 * 音乐
 */

public class EditItemMusic extends EditItem {
}

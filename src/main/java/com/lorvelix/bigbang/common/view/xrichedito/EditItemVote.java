/*
 * Vote item type that adds nothing to EditItem.
 */
package com.lorvelix.bigbang.common.view.xrichedito;

public class EditItemVote extends EditItem {
}

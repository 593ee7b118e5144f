/*
 * Marker interface with no methods, used as the bound for models passed to IBaseView.bind.
 */
package com.lorvelix.bigbang.base.interfaces;

public interface IBaseModel {

}

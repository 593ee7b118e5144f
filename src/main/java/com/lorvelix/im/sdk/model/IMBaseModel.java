/*
 * Empty marker interface with no members for implementers to provide.
 */
package com.lorvelix.im.sdk.model;

public interface IMBaseModel {
}

/*
 * Empty marker interface with no methods.
 */
package com.lorvelix.bigbang.third.rn;

public interface IRNBaseMode {
}

package com.lorvelix.network.box;

/**
 * Base of the box's transfer tasks (downloads and uploads); progress listeners are typed by it.
 */
public abstract class Task {
}

package com.lorvelix.common.interfaces;

/**
 * A Cancelable whose state can be asked, for work queued by URL.
 */
public interface CheckedCancelable extends Cancelable {

    String getTaskUrl();

    boolean canCancel();

    boolean isCanceled();

    boolean isDone();
}

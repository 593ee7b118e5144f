package io.realm;

/** Stand-in for Realm's Sort (part of the in-memory Realm stand-in; Realm's native core loads on Android only). */
public enum Sort {
    ASCENDING,
    DESCENDING
}

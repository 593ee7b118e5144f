package com.youme.voiceengine;

/**
 * Stand-in for the YouMe voice engine's member change entry (the SDK can't be had here). The app
 * only counts the entries of a change list, so it carries no fields.
 */
public class MemberChange {
}

package com.lorvelix.flycotablayout.listener;

/**
 * One entry of a tab bar (title and icons); the app's tab models implement it.
 */
public interface CustomTabEntity {
}

package com.mobile.auth.gatewayauth.model;

/**
 * Stand-in for the carrier sign-in service's environment check result (the SDK can't be had
 * here). The app only tests it against null.
 */
public class InitResult {
}

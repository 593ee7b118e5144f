/*
 * OkHttp Dns implementation that hands every lookup to Dns.SYSTEM.
 */
package com.lorvelix.network.http.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * The DNS of the file service's client. No HTTP DNS service is set up, so names are resolved by
 * the system resolver.
 */
public class HttpDns implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Returns every address the system finds, and throws UnknownHostException when there is
        // none, as the Dns contract requires.
        return Dns.SYSTEM.lookup(hostname);
    }
}

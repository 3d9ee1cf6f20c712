/*
 * Generic accessors for a connection's principal, identifier, typed value, signer and network
 * address.
 */
package com.lanlaza.app.kinemix.view;

import java.net.InetAddress;
import java.security.Principal;

import org.apache.a.c.b_2;

public interface RemoteConnectionInfo<T> {
    Principal getPrincipal();
    String getIdentifier();
    T getValue();
    b_2 getSigner();
    InetAddress getAddress();
}

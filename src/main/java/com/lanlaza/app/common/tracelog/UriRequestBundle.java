/*
 * Pairs a URI array with a NotifyAppRequest, keeping both references as passed.
 */
package com.lanlaza.app.common.tracelog;

import java.net.URI;

final class UriRequestBundle {
    URI[] uris;
    NotifyAppRequest request;

    UriRequestBundle(URI[] uris, NotifyAppRequest request) {
        this.uris = uris;
        this.request = request;
    }
}

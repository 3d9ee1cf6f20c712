// Stand-in for the Facebook SDK 3.x (a sign-in service that cannot be had here; not app code):
// the answer to a request: its result, or its error.
package com.facebook;

import java.util.Map;

public final class Response {
    private final Map<String, Object> graphObject;
    private final FacebookRequestError error;

    Response(Map<String, Object> graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    /**
     * Gives a plain map, where the SDK gives a GraphObject.
     */
    public Map<String, Object> getGraphObject() {
        return graphObject;
    }

    public FacebookRequestError getError() {
        return error;
    }
}

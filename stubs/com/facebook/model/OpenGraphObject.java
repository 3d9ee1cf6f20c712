// Stand-in for the Facebook SDK 3.x (a sign-in service that cannot be had here; not app code):
// the properties that go with a post.
package com.facebook.model;

import java.util.LinkedHashMap;
import java.util.Map;

public interface OpenGraphObject {
    void setProperty(String name, Object value);

    Map<String, Object> asMap();

    final class Factory {
        private Factory() {}

        public static OpenGraphObject createForPost(final String type) {
            return new OpenGraphObject() {
                private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

                {
                    properties.put("type", type);
                }

                @Override
                public void setProperty(String name, Object value) {
                    properties.put(name, value);
                }

                @Override
                public Map<String, Object> asMap() {
                    return properties;
                }
            };
        }
    }
}

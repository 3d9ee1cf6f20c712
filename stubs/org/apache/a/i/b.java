// Stand-in for the obfuscated Apache HTTP classes that AppUtils' helpers use; it hands on to httpcore 4.0.1.
// i.b is a set of HTTP parameters: a(name) reads, a(name, default) reads with a default,
// a(name, value) sets an object, b(name, value) sets an int or a boolean.
package org.apache.a.i;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public final class b {
    private final HttpParams params = new BasicHttpParams();

    public Object a(String name) {
        return params.getParameter(name);
    }

    public boolean a(String name, boolean defaultValue) {
        return params.getBooleanParameter(name, defaultValue);
    }

    public int a(String name, int defaultValue) {
        return params.getIntParameter(name, defaultValue);
    }

    public void a(String name, Object value) {
        params.setParameter(name, value);
    }

    public void b(String name, int value) {
        params.setIntParameter(name, value);
    }

    public void b(String name, boolean value) {
        params.setBooleanParameter(name, value);
    }
}

// Stand-in for the obfuscated Apache HTTP classes that AppUtils' helpers use; it hands on to httpcore 4.0.1.
// i_2 is an HTTP entity (getContent, getContentLength).
package org.apache.a;

public interface i_2 extends org.apache.http.HttpEntity {
}

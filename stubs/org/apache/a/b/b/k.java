// Stand-in for the obfuscated Apache HTTP classes that AppUtils' helpers use; it hands on to httpcore 4.0.1.
// k is a request that can be aborted.
package org.apache.a.b.b;

public interface k {
    boolean isAborted();
}

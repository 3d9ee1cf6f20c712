// Stand-in for the obfuscated Apache HTTP classes that AppUtils' helpers use; it hands on to httpcore 4.0.1.
// v is a name/value pair: a() is the name, b() the value.
package org.apache.a;

public interface v {
    String a();

    String b();
}

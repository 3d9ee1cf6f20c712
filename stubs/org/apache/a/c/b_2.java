// Stand-in for an obfuscated Apache HTTP type that RemoteConnectionInfo only names, as the type of its
// signer; its use does not show which type it is, so it stays an empty interface.
package org.apache.a.c;

public interface b_2 {
}

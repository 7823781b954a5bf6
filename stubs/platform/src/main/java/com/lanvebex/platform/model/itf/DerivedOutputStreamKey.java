// Stands in for the platform API: the key of a derived output stream.
package com.lanvebex.platform.model.itf;

public interface DerivedOutputStreamKey {
}

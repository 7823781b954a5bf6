// Stands in for the platform API: one file to check in.
package com.lanvebex.platform.model.itf;

public interface IStreamCheckinInformations {
}

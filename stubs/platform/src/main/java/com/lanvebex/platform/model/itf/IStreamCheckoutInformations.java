// Stands in for the platform API: one file to check out.
package com.lanvebex.platform.model.itf;

public interface IStreamCheckoutInformations {
}

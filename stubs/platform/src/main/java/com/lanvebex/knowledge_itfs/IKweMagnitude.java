// Stands in for the platform API: a magnitude type.
package com.lanvebex.knowledge_itfs;

public interface IKweMagnitude extends IKweType {
}

// Stands in for the platform API: a knowledge attribute.
package com.lanvebex.knowledge_itfs;

public interface IKweAttribute {
}

// Stands in for the platform API: a knowledge list, 1-based.
package com.lanvebex.knowledge_itfs;

public interface IKweList {
	void InsertItem(int position, IKweValue value);
	IKweValue GetItem(int position);
	int GetSize();
}

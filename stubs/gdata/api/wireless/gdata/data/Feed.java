/*
 * Stand-in for the online documents client library (api.wireless.gdata), which can't be had:
 * the list of entries a DocsClient request returns.
 */
package api.wireless.gdata.data;

import java.util.ArrayList;
import java.util.List;

public class Feed<E> {

	private final List<E> entries = new ArrayList<E>();

	public List<E> getEntries() {
		return entries;
	}
}

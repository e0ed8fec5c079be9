/*
 * Stand-in for the online documents client library (api.wireless.gdata), which can't be had:
 * a folder of the account, as DocsClient.getFolderByTitle finds it.
 */
package api.wireless.gdata.docs.data;

public class FolderEntry extends DocumentListEntry {
}

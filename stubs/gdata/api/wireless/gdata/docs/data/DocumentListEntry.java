/*
 * Stand-in for the online documents client library (api.wireless.gdata), which can't be had:
 * the fields of an entry of the account that DocumentEntry and the app use. The key names the
 * entry in DocsClient's local store.
 */
package api.wireless.gdata.docs.data;

public class DocumentListEntry {

	private String key;
	private String title;
	private String contentType;
	private String category;
	private String categoryScheme;
	private String label;

	public DocumentListEntry() {
	}

	public DocumentListEntry(DocumentListEntry src) {
		key = src.key;
		title = src.title;
		contentType = src.contentType;
		category = src.category;
		categoryScheme = src.categoryScheme;
		label = src.label;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCategoryScheme(String categoryScheme) {
		this.categoryScheme = categoryScheme;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}

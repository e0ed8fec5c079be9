/*
 * Builds document-list entries tagged with a kind: the default constructor sets the kind scheme
 * and starts as a document, and each kind setter stores a label and then derives the category by
 * appending that label to TERM.
 */
package api.wireless.gdata.docs.data;

/**
 * Document entries extend document list entries, adding an edit-media URI
 * and setters for the document kind category.
 *
 */
public class DocumentEntry extends DocumentListEntry {

  /**
   * Prefix of every kind category term, so setPDF yields TERM followed by "pdf".
   */
  public static final String TERM="http://schemas.google.com/docs/2007#";

  private String editMediaUri = null;

  public DocumentEntry() {
    super();
    setCategoryScheme("http://schemas.google.com/g/2005#kind");
    setDocument();
  }

  public DocumentEntry(DocumentEntry src) {
    super(src);
    // The copy adds the edit-media URI on top of whatever super(src) copies.
    setEditMediaUri(src.getEditMediaUri());
  }

  public void setEditMediaUri(String mediaUri) {
    this.editMediaUri = mediaUri;
  }

  public String getEditMediaUri() {
    return editMediaUri;
  }

  public void setPDF() {
    setLabel("pdf");
    // The category reads the label back, so it must follow setLabel.
    setCategory(TERM + getLabel());
  }

  public void setDocument() {
    setLabel("document");
    setCategory(TERM + getLabel());
  }

  public void setSpreadsheet() {
    setLabel("spreadsheet");
    setCategory(TERM + getLabel());
  }

  public void setPresentation() {
    setLabel("presentation");
    setCategory(TERM + getLabel());
  }

  public void setFile() {
    setLabel("file");
    setCategory(TERM + getLabel());
  }
}

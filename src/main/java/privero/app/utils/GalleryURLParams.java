package privero.app.utils;

/** Where a gallery lives: stored as JSON in a label file (Settings/GalleryLabel_<label>_.json). */
public class GalleryURLParams {
    public boolean populated = false;
    public String str_URL = "";
    public String str_URI = "";
    public String str_FolderName = "";
    public String str_URIFolderName = "";
    public String str_GalleryName = "";
    public String str_GalleryUniqueURLPart = "";
    public String str_GalleryUniqueURLPartOrg = "";
    public String str_LabelOnCreation = "";
    public String str_Origin = "";
}

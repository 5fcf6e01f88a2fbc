package gallery;

/** One image file of the photo grid and the viewer. */
public class ImageItem {
    public String path;
    public String name;
    /** Marks the thumbnail of the page the viewer shows. */
    public Boolean selected = Boolean.FALSE;
}

package model;

/** How the photo grid and the viewer order their images. */
public abstract class ViewSettings {
    /** Newest first when false, oldest first when true. */
    public static boolean reverseOrder = false;
}

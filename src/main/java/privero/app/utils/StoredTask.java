package privero.app.utils;

import java.util.ArrayList;

/**
 * An upload kept for later: UploadService.storeTask writes it as StoredTasks/<str_Date>/StoredTask.json
 * and restoreTasks reads it back.
 */
public class StoredTask {
    /** The task's folder name under StoredTasks. */
    public String str_Date;
    public String str_FolderLocation;
    public String str_Name = "";
    public String str_Label = "";
    public String str_LastStatus = "";
    public boolean bOngoing;
    public ArrayList<String> files = new ArrayList<>();
    public ArrayList<String> org_files = new ArrayList<>();
    public GalleryURLParams galleryParams = new GalleryURLParams();
}

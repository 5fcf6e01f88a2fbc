package app.support;

import android.content.Context;
import android.media.MediaScannerConnection;

import prefs.PrefsHelper;

import app.settings.AlbumSource;

import text.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Pattern;

import privero.app.api.SmugMug;
import privero.app.utils.GalleryURLParams;
import privero.app.utils.StoredTask;

/**
 * Repository for all kind of helper functions (Utils-Class).
 * 
 */
public abstract class GalleryUtils {

	// used during cleanup to distribute files
	public static String keepName = "none";
  /**
   * Must be set before scanMediaFile runs, because it is passed to the scanner as its context.
   */
  public static Context appContext;

	/**
	 * Each match is one character: URL-unsafe punctuation, whitespace, dot, colon, or a control
	 * character 0x00-0x1F or 0x7F. For example, "a.b c:d" becomes "a-b-c-d".
	 */
	public final static Pattern unsafeCharsPattern =
      Pattern.compile("[<>\"{}|\\\\^`\\s.:]|[\\x00-\\x1F\\x7F]");

	// -------------------------------------------------------------
	/**
	 * Builds a SmugMug client from the stored account settings and runs the PixQR check.
	 */
  public static String checkAccount(int cntPhotos, int cntGalleries, String origin, String requested_lic_type) {
		SmugMug smm = newSmugMug();
		smm.cntPhotos = cntPhotos;
		smm.cntGalleries = cntGalleries;
		// Null inputs get fixed placeholders, "NA" and "No Request", so these fields are never
		// null.
		if (origin != null)
			smm.origin = origin;
		else
			smm.origin = "NA";
		if (requested_lic_type != null)
			smm.requested_lic_type = requested_lic_type;
		else
			smm.requested_lic_type = "No Request";
    return smm.checkPixQR();

	}

	/**
	 * A SmugMug client set up from the stored account settings.
	 */
  public static SmugMug newSmugMug() {
		SmugMug smm = new SmugMug();

		smm.setApiKey(PrefsHelper.getString(2131755341));
		smm.setApiKeySecret(
        PrefsHelper.getString(2131755342));
		smm.setAccToken(PrefsHelper.getString(2131755338));
		smm.setAccTokenSecret(
        PrefsHelper.getString(2131755339));
		smm.nick = PrefsHelper.getString(2131755352);
		smm.username = PrefsHelper.getString(2131755356);
		// Boolean preferences are passed on as 1 or 0.
		smm.prefs_debug = PrefsHelper.getBoolean(2131755244) ? 1:0;
		smm.prefs_log = PrefsHelper.getBoolean(2131755270) ? 1:0;
		smm.prefs_multi = PrefsHelper.getInt(2131755351);
		return smm;
	}

	// -------------------------------------------------------------
	/**
	 * 1. Delete all files and all non-empty folders inside the floder<br> 2. If
	 * it is an FTP folder: Also try to remove itself (it should be empty -> if
	 * not, a problem with some lingering files and they were kept, as
	 * requested).
	 * 
	 * @param str_FolderLocation
	 */
	public static void cleanupFolder(String str_FolderLocation) {
		cleanupDirectory(str_FolderLocation,false);
		cleanupDirectory(str_FolderLocation,true);
	}
	
	/* Deletes the files of the folder; deleteInternalPreferred is only logged.
	 */
	public static void cleanupDirectory(String str_FolderLocation, boolean deleteInternalPreferred) {
	  AppLog.i("Utils", "Cleanup: " + str_FolderLocation + " internalPreferred: "+deleteInternalPreferred);

		File dir = PrefsHelper.getFolder(str_FolderLocation, false);
		File[] files = dir.listFiles();
		boolean persistFTPDir = PrefsHelper.getBoolean(2131755310);
		for (File child : files) {

			// .nomedia is kept everywhere except in FTP when FTP is not persisted. There it is
			// deleted so the folder can be removed afterwards.
			if (child.getName().equalsIgnoreCase(".nomedia")
						&& (!str_FolderLocation.equalsIgnoreCase("FTP") ||
						(str_FolderLocation.equalsIgnoreCase("FTP") && persistFTPDir)))
				; // Keep the .nomedia marker
			else if (child.isDirectory() ) {
				// Recurses first because File.delete only removes an empty directory.
				GalleryUtils.cleanupFolder(StringUtil.startBuilder(str_FolderLocation, "/").append(child.getName()).toString());
				child.delete();
			} else {
				// Matching is by containment: a file is kept when its name appears anywhere inside
				// keepName. For example, keepName "a.jpg,b.jpg" keeps "a.jpg".
				if(keepName.contains(child.getName())
						|| child.getName().contains("QR.jpg")
						|| child.getName().contains("timestamp.txt"))
				{
					// Not Deleting: Only temporary used for distribution
				}else {
					deleteFile(child, false);
				}
					
			}
		}
		
		// File.delete succeeds only on an empty folder, and its result is ignored.
		if(!persistFTPDir && str_FolderLocation.equalsIgnoreCase("FTP") ){
			// Delete the (empty) FTP folder .. so will be re-created when needed
			dir.delete();
		}
	}

	// -------------------------------------------------------------
	/**
	 * Copies source to target, replacing an existing target.
	 * 
	 * @param source
	 * @param target
	 * @throws IOException if source does not exist
	 */
  public static void copyFile(File source, File target) throws IOException {
      AppLog.i("Utils", "Copy File: " + source.getPath() + " => " + target.getPath());
      if (!source.exists()) {
          AppLog.i("Utils", "Copy File: " + source.getPath() + " does not exist");
          throw new IOException("Copy File: " + source.getPath() + " does not exist");
      }
      // With REPLACE_EXISTING, an existing target is overwritten.
      Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
   }

	// -------------------------------------------------------------
	public static void moveToTrash(File file) {
		AppLog.i("Utils", "Delete File: " + file.getPath());
		// The file keeps its name inside the Trash folder. moveFile throws if the file is missing.
		moveFile(file, new File(PrefsHelper.getFolder("Trash", false),file.getName()));
	}

	// -------------------------------------------------------------
	public static void deleteFile(File file, boolean scanMediaAfter) {
		AppLog.i("Utils", "DeleteR File: " + file.getPath());
		if (file.exists())
			file.delete();
		else
			AppLog.i("Utils", "DeleteR File: " + file.getPath()
					+ " does not exist");

		// Scans after deleting so the media store can drop the entry.
		if (scanMediaAfter)
			scanMediaFile(file);
	}

    // -------------------------------------------------------
  public static void deleteStoredTask(StoredTask storedTask) {
		AppLog.i("Utils", "DeleteStoredTask");
		// Removes the task's whole folder tree, files first.
		GalleryUtils.deleteRecursive(new File(storedTask.str_FolderLocation));
	}
	
	// -------------------------------------------------------------
	public static String composeName(String str_NameShort, String str_NameLong, String separator){

		// Shared: album name
		String albName;
		// Order of choice: both names when both preferences are on and both names are non-empty,
		// then the short name, then the long name, else "". For example, "Ski" and "Weekend" with
		// both on gives the concat of "Ski", " " and "Weekend".
		if(PrefsHelper.getBoolean(2131755345)
			&& PrefsHelper.getBoolean(2131755350)
			&& str_NameShort != null && !str_NameShort.equalsIgnoreCase("")
			&& str_NameLong != null && !str_NameLong.equalsIgnoreCase("")){
		//Both:
			albName=StringUtil.concat(str_NameShort, " ", str_NameLong);
		}else if( PrefsHelper.getBoolean(2131755345)
				&& str_NameShort != null
				&& !str_NameShort.equalsIgnoreCase("")){
			albName = str_NameShort;
			// don't trim! Leave pre and trailing spaces - if user only wants a space
		}else if(PrefsHelper.getBoolean(2131755350)
						&& str_NameLong != null
						&& !str_NameLong.equalsIgnoreCase("")){
			albName = str_NameLong;
		}else{
			albName = "";
		}
		
		return StringUtil.applySeparator(separator, albName);
	}
	
	// ---------------------------------------------------------------
  public static String formatDatePrefix(int folderTimePref, String str_NamePrefix) {
		String timeString = new String("");	
		// The int preference picks the format. 1 is date, 2 is time, 3 is both, 4 is the name
		// only, 5 to 7 are date, time or both followed by the name, and anything else gives "".
		// str_NamePrefix must be non-null for cases 4 to 7.
		switch (PrefsHelper.getInt(folderTimePref)) {
		case 1:
			return new SimpleDateFormat("yyyy.MM.dd ").format(new Date());
		case 2:
			return new SimpleDateFormat("HH:mm:ss ").format(new Date());
		case 3:
			return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss ").format(new Date());
		//don't trim! Leave pre and trailing spaces - if user only wants a space
		case 4:  //just the name, if set
      if (!str_NamePrefix.trim().equalsIgnoreCase(""))
        timeString = str_NamePrefix+" ";
			return timeString;
		case 5: //date, followed by the name if set
			timeString = new SimpleDateFormat("yyyy.MM.dd ").format(new Date()); 
			if (str_NamePrefix.trim().equalsIgnoreCase(""))
				return timeString;
			break;
		case 6: //time, followed by the name if set
			timeString = new SimpleDateFormat("HH:mm:ss ").format(new Date()); 
			if (str_NamePrefix.trim().equalsIgnoreCase(""))
				return timeString;
			break;
		case 7:  //date and time, followed by the name if set
			timeString = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss ").format(new Date());
			if (str_NamePrefix.trim().equalsIgnoreCase(""))
				return timeString;
			break;
		default: //None
			return timeString;
		}
		// Cases 5 to 7 with a name end up like "yyyy.MM.dd Trip ", with a trailing space.
		timeString = StringUtil.concat(timeString, str_NamePrefix, " ");

		return timeString;
	}
	
	// ---------------------------------------------------------------
	/**
	 * Creates a simple Gallery URL (Just a guess for the users help, no URL
	 * check).
	 * 
	 * @param albSrc
	 * @param str_LabelOnCreation
	 * @return
	 */
	public static GalleryURLParams guessGalleryURL(AlbumSource albSrc, String str_LabelOnCreation) {

		String str_URronly = PrefsHelper.getString(2131755358);
    // Makes sure there is exactly one slash before the folder part.
    if (!str_URronly.endsWith("/")) str_URronly += "/";

			//------------------------------
			// Time Prefixed Required for URL
			//------------------------------
			String timePrefix = PrefsHelper.getString(2131755317);
			// Mode 0 drops the stored prefix. Modes 1 and 2 keep it as read.
			if(PrefsHelper.getInt(2131755312) == 0){
				timePrefix = "";
			}else if(PrefsHelper.getInt(2131755312) == 1){
			}else if(PrefsHelper.getInt(2131755312) == 2){
			}
			
			//------------------
			// Folder Name
			//------------------
			String str_folderNameTMP=PrefsHelper.getString(2131755346);
			// Trimmed so the prefix's trailing space disappears when the folder name is empty.
			str_folderNameTMP = formatDatePrefix(2131755347, timePrefix)+str_folderNameTMP;
			str_folderNameTMP = str_folderNameTMP.trim();
			//------------------
			// Album Name
			//------------------
			String albNamTMP=PrefsHelper.getString(2131755348);
			albNamTMP = formatDatePrefix(2131755349, timePrefix)+albNamTMP;

			//------------------
      String str_GalleryNameLongGA =
              composeName(albSrc.shortName, albSrc.longName, " ");
      str_GalleryNameLongGA = albNamTMP + str_GalleryNameLongGA;

      str_GalleryNameLongGA=str_GalleryNameLongGA.trim();
			//----------------------------

			if(str_folderNameTMP.equalsIgnoreCase("")){
				// Empty names fall back to fixed defaults so the URL always has a folder part.
				str_folderNameTMP="PixQR";
			}
			if(str_GalleryNameLongGA.equalsIgnoreCase("")){
				str_GalleryNameLongGA="Gallery";
			}
			

			//URL Part "UUId"
			String str_GalleryUniqueURLPart = UUID.randomUUID().toString();
			String str_GalleryUniqueURLPartOrg =
              PrefsHelper.getString(2131755355);
      // Only the literal "{uid}" keeps the random UUID. Any other stored value, even "", replaces
      // it.
      if (!str_GalleryUniqueURLPartOrg.equalsIgnoreCase("{uid}"))
				str_GalleryUniqueURLPart = str_GalleryUniqueURLPartOrg;
			if(str_GalleryUniqueURLPart!=null && !str_GalleryUniqueURLPart.isEmpty()){
				// Upper-cases the first character. For a UUID this changes only a leading a-f.
				str_GalleryUniqueURLPart =
            Character.toUpperCase(str_GalleryUniqueURLPart.charAt(0))
            +str_GalleryUniqueURLPart.substring(1);
			}
			
			str_folderNameTMP = str_folderNameTMP
          .replace(".","")
          .replace(":","")
          .replace("/","")
          .replace(" ","_");

			//Convert to URI String
			String folderNameTMPtrimedURI = unsafeCharsPattern.matcher(str_folderNameTMP).replaceAll("-");

			//------------------
			// URL
			//------------------
			// externalBase/(folder name for URI)/str_GalleryUniqueURLPart
			String str_URLAppended = str_URronly
          +folderNameTMPtrimedURI
          +"/"
          +str_GalleryUniqueURLPart;

      GalleryURLParams params = new GalleryURLParams();
      params.populated = true;
      params.str_URL = str_URLAppended;
      // Placeholder until the real URI is known.
      params.str_URI = "not known yet";
      params.str_FolderName = str_folderNameTMP;
      params.str_URIFolderName = folderNameTMPtrimedURI;
      params.str_GalleryName = str_GalleryNameLongGA;
      params.str_GalleryUniqueURLPart = str_GalleryUniqueURLPart;
      params.str_GalleryUniqueURLPartOrg = str_GalleryUniqueURLPartOrg;
      params.str_LabelOnCreation = str_LabelOnCreation;
      params.str_Origin = "GuessURL"; //Origin
      return params;
	}
	
	// -------------------------------------------------------------
	public static void moveFile(File sourceFile, File destinationFile) {
		AppLog.i("Utils", "Move File: " + sourceFile.getPath() + " => "
				+ destinationFile.getPath());
		if (!sourceFile.exists()) {
			AppLog.i("Utils", "Move File: " + sourceFile.getPath() + " does not exist");
			// A missing source gives an unchecked exception, unlike copyFile's IOException, and
			// callers such as moveToTrash pass it on.
			throw new RuntimeException("Move File: " + sourceFile.getPath() + " does not exist");
		}

		sourceFile.renameTo(destinationFile);
		if (destinationFile.isFile()) {
			GalleryUtils.scanMediaFile(sourceFile);
			GalleryUtils.scanMediaFile(destinationFile);
		}
	}

	// -------------------------------------------------------------
    public static void deleteRecursive(File fileOrDirectory) {
		// listFiles returns null for a plain file, so files go straight to delete. Children are
		// always removed before their directory.
		File[] children = fileOrDirectory.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

	// -------------------------------------------------------
    public static void scanMediaFile(File file) {
		try {
			// The scan is asynchronous, and its completion is only logged. A null mime type array
			// lets the scanner infer the type from the file extension.
			MediaScannerConnection.scanFile(appContext, new String[] { file.toString() },
					null, new MediaScanListener());
		} catch (Exception e) {
			AppLog.e("mediaScan", "Error while scanning", e);
		}
	}
}

/*
 * Keeps an in-app log alongside Android's Log: each level method writes to Log and then calls
 * append2, which formats one line, stores it in memory and writes it to the log file if one is
 * open. openLogFile closes any current writer and, when two boolean preferences are both set,
 * opens a dated file for appending, either in the local Logs folder or, if that folder does not
 * exist, in the document tree given by URI. fileWriter is the shared state: a failed write sets it
 * to null, so later lines skip the file until openLogFile runs again. uploadLog appends a
 * timestamped block to a separate fixed file.
 */
package app.support;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import prefs.PrefsHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import androidx.documentfile.provider.DocumentFile;

public abstract class AppLog {
  
  /**
   * Pattern has day and month but no year, giving e.g. "05.03. 14:07:09.123"; append2 and
   * uploadLog both lock on this instance before formatting.
   */
  public final static SimpleDateFormat timeFormat = 
				new SimpleDateFormat("dd.MM. HH:mm:ss.SSS");
  
  // Note: Both are synchronized, 
  //  since events will be generated not only by UI-Thread
  public final static List recentLines = 
				Collections.synchronizedList(new ArrayList());	
  /**
   * Holds the most recent error messages
   */
  public final static List errorLines = 
				Collections.synchronizedList(new ArrayList());
  
  /**
   * Set only by openLogFile; every failure path in this class resets it to null rather than
   * rethrowing.
   */
  public static BufferedWriter fileWriter; // = null -> no file
  
  // --------------------------------------------------------------
  // logging
  public static void d(String tag, String message) {
      // Sent to Android at info priority, while the stored line is marked "d".
      Log.i(tag, message);
      append2("d", tag, message);
  }
  
  // level is d(ebug), i(nfo), e(rror)
  public static void append2(String level, String tag, String message){
	  
	  PrefsHelper.getBoolean(2131755244);

    // Keep more lines in memory while debugging is on
    int cleanitUpIfRecordsMore = PrefsHelper.getBoolean(2131755244) ? 50 : 25;
    // Any exception while building or storing the line also drops the file writer, so logging
    // itself never throws to the caller.
    try {    	  
      // get current Line
      StringBuffer stb1= new StringBuffer();
      stb1.append(level).append(" ");
      // SimpleDateFormat is not thread-safe, and lines come from several threads.
      synchronized (timeFormat) {
        stb1.append(timeFormat.format(new Date()));
      }
      stb1.append(" ");
      
      //----------------
      StringBuffer stb2= new StringBuffer(tag);
      
      // Pad the tag so that tags line up in a column
      while(stb2.length()<20){
        // Example: tag "Log" (3 characters) gets 17 spaces to reach 20; a tag of 20 or more
        // characters is kept whole, not cut.
        stb2.append(' '); 
      }

      //----------------
      stb1.append(stb2);
      stb1.append(" ");
      stb1.append(message);
      stb1.append("\n");
      // Example result: "i 05.03. 14:07:09.123 Log" plus 17 spaces, then " Init done, reason: …"
      // and a newline.
      String currentLine=stb1.toString();
      //----------------
      
      if (level.equalsIgnoreCase("e")) {

        // ------------------------------------------------------------
        // Error messages
        // ------------------------------------------------------------
        errorLines.add(currentLine);
        // Size check and remove(0) run under the list's lock so another thread cannot interleave;
        // the oldest entries go first, keeping at most 25 or 50. Error lines also fall through to
        // recentLines below.
        synchronized (errorLines) {
          while (errorLines.size() > cleanitUpIfRecordsMore) {
             errorLines.remove(0);
          }
        }
      }
      // ------------------------------------------------------------
      // Other STD messages
      // ------------------------------------------------------------
      recentLines.add(currentLine);
      // Same trimming as for errors, with the same cap.
      synchronized (recentLines) {
        while (recentLines.size() > cleanitUpIfRecordsMore) {
           recentLines.remove(0);
        }
      }
      // ------------------------------------------------------------
      // Write To File (out)
      // ------------------------------------------------------------
      if (fileWriter != null) {//Handle file issues
        try {
          fileWriter.write(currentLine);
          // Flushed per line so the file stays current if the process ends, at the cost of a write
          // per call.
          fileWriter.flush();
        } catch (Exception e) {
          // Later calls see null and skip the file until openLogFile sets a new writer.
          fileWriter = null;
        }
      }
    } catch (Exception e) {
      fileWriter = null;
    }
  }
  
//-------------------------------------------------------------
//logging
public static void i(String tag, String message) {
  Log.i(tag, message);
  append2("i", tag, message);
}

/**
 * info, debug and error are long-name aliases for i, d and e.
 */
public static void info(String tag, String message) {
  i(tag, message);
}

public static void debug(String tag, String message) {
  d(tag, message);
}

public static void error(String tag, String message, Exception e) {
  e(tag, message, e);
}

// -------------------------------------------------------------
public static void e(String tag, String message, Exception e) {
  // The full stack trace is appended after " :: " so the in-memory and file copies carry it as
  // well.
  if(e != null){
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    e.printStackTrace(pw);
    message+= " :: "+sw.toString();
  }

  Log.e(tag, message, e);
  append2("e", tag, message);
}

public static void openLogFile(String changedWhat, Uri uri_mediaTree, Context context) {
  // CLOSE
  if(fileWriter!= null) {
    // Closing anyways
    try {
      // Logged while the old writer is still set, so this note ends up in the file being closed.
      i("Log", "Closing log file, since still open. reason: ".concat(changedWhat));
      fileWriter.flush();
      fileWriter.close();
      fileWriter = null;
    }catch(Exception e){
      fileWriter = null;
    }
  }
  // OPEN
  if (!PrefsHelper.getBoolean(2131755270)
      || !PrefsHelper.getBoolean(2131755244))
    return;
  try {
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    Date date = new Date();
    // Try to write things to directory
    OutputStream fOut = null;
      File dir = PrefsHelper.getFolder("Logs", false);
      //Preferred: internal "info files"
      if (dir.exists()) {
        // Name is the current date as yyyy-MM-dd followed by "_PixQR_log.txt", giving one file per
        // day.
        File file = new File(dir.getPath() + "/" + dateFormat.format(date)+"_PixQR_log.txt");
        // Opened for appending, so a same-day file that already exists keeps its lines.
        fOut = new FileOutputStream(file, true);

      } else {
        DocumentFile documentDir = DocumentFile.fromTreeUri(context, uri_mediaTree);

        // An existing same-day document is reused; "wa" opens it for writing in append mode.
        DocumentFile document = documentDir.findFile(dateFormat.format(date)+"_PixQR_log.txt");
        if(document == null){
          document = documentDir.createFile("text/plain", dateFormat.format(date)+"_PixQR_log.txt");
        }
        fOut = context.getContentResolver().openOutputStream(document.getUri(),"wa");
      }
      fileWriter = new BufferedWriter(new OutputStreamWriter(fOut));
      // fileWriter is already set, so this line is the first written to the new file.
      i("Log", "Init done, reason: ".concat(changedWhat));

  } catch (Exception e) {
    // Logging: We don't know what to do with it, cannot even propagate w/o logging
    fileWriter = null;
  }
}

/**
 * One fixed name without a date, so every uploadLog call appends to the same file.
 */
private static String MSG_UPLOAD = "PixQR_upload.txt";
// -------------------------------------------------------------
public static void uploadLog(String tag, String message, Uri uri_mediaTree, Context context) {
  // The message also goes through the normal log, under the tag with "+UL" appended.
  d(tag+"+"+"UL", message);
  try {
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    dateFormat.format(new Date());
    // Try to write things to directory
    OutputStream fOut = null;
    File dir = PrefsHelper.getFolder("Logs", false);
    //Preferred: internal "info files"
    if (dir.exists()) {
      File file = new File(dir.getPath() + "/" + MSG_UPLOAD);
      fOut = new FileOutputStream(file,true);

    } else {
      DocumentFile documentDir = DocumentFile.fromTreeUri(context, uri_mediaTree);

      DocumentFile document = documentDir.findFile(MSG_UPLOAD);
      if(document == null){
        document = documentDir.createFile("text/plain", MSG_UPLOAD);
      }
      if(document!=null)
        fOut = context.getContentResolver().openOutputStream(document.getUri(),"wa");
    }
    // try-with-resources closes the writer after each entry; every entry is framed by a dashed
    // header holding the timestamp.
    try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fOut))) {
      synchronized (timeFormat) {
        writer.write("----- ----- ----- "
            +timeFormat.format(new Date())
            +" ----- ----- -----\n"
            +message+"\n");
      }
    }

  } catch (Exception e) {
    // Failures are recorded through e, so they also reach errorLines.
    e(tag+"+"+"UL", "UploadLog error", e);
  }
}

}

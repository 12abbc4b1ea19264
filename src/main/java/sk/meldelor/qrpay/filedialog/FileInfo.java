/*
 * Holds what the file picker shows for one entry: name, folder flag, readability, and size and
 * time with text forms of both. An entry can be built from a path, a File, a SAF DocumentFile,
 * explicit values or JSON. The File and DocumentFile constructors read the entry once, so the
 * fields do not follow later changes on disk. JSON conversion carries only id, name, time and
 * size, and the text forms are rebuilt from those on load.
 */
package sk.meldelor.qrpay.filedialog;

import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class FileInfo {
    public String name;
    public boolean isDirectory;
    public boolean isReadable;
    public long size;
    public String sizeAsString;
    public long time;
    public String timeAsString;
    public boolean isBack;
    public String uri;
    public String id;

    /**
     * Used for the head row of the list. The name is the whole path and isBack is set, while
     * isDirectory stays false, so a tap is handled as back navigation.
     */
    public FileInfo(String path) {
        this.name = path;
        this.isBack = true;
    }

    public FileInfo(File file) {
        this.name = file.getName();
        this.isDirectory = file.isDirectory();
        this.isReadable = file.canRead();
        this.size = file.length();
        this.sizeAsString = size2string(this.size);
        this.time = file.lastModified();
        this.timeAsString = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT, Locale.getDefault()).format(this.time);
    }

    public FileInfo(DocumentFile file) {
        this.name = file.getName();
        // The URI is kept because the dialog reports it when a tree file is chosen.
        this.uri =file.getUri().toString();
        this.isDirectory = file.isDirectory();
        this.isReadable = file.canRead();
        this.size = file.length();
        this.sizeAsString = size2string(this.size);
        this.time = file.lastModified();
        this.timeAsString = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT, Locale.getDefault()).format(this.time);
    }

    /**
     * Entries given only as values are treated as readable plain files.
     */
    public FileInfo(String id, String name, long size, long time) {
        this.id=id;
        this.name = name;
        this.isDirectory = false;
        this.isReadable =true;
        this.size = size;
        this.sizeAsString = size2string(this.size);
        this.time = time;
        this.timeAsString = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT, Locale.getDefault()).format(this.time);
    }

    public FileInfo(JSONObject object){
        this.setFileInfoByJson(object);
    }

    /**
     * Divides by 1024 until the value is below 1024, keeping the last remainder. One decimal is
     * added only when the value is under 10 and the remainder is non-zero. For example, 1536 gives
     * 1 with remainder 512, then 512*10/1024 = 5, so "1.5 KB"; 20480 gives "20 KB"; 500 gives "500
     * B".
     */
    private String size2string(long size) {
        String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int unitIndex = 0;
        long remainder = 0;
        while (size >= 1024) {
            remainder = size % 1024;
            size /= 1024;
            ++unitIndex;
        }
        String remainderStr = "";
        if (size < 10 && remainder > 0) {
            remainder = remainder * 10 / 1024;
            remainderStr = "." + remainder;
        }
        return size + remainderStr + " " + units[unitIndex];
    }

    /**
     * Errors from put are only logged, so keys after a failing one may be missing from the
     * returned object.
     */
    public JSONObject getFileInfoAsJsonObject(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("id", this.id);
            jsonObject.put("name", this.name);
            jsonObject.put("time", this.time);
            jsonObject.put("size", this.size);
        }catch(Exception e){
            Log.d("FileInfo", "Chyba: "+e);
        }
        return jsonObject;

    }

    public void setFileInfoByJson(JSONObject jsonObject){
        try {
            // optString and optLong return "" and 0 for missing keys, so partial JSON still loads;
            // isDirectory and uri are not restored.
            this.id=jsonObject.optString("id");
            this.name=jsonObject.optString("name");
            this.time=jsonObject.optLong("time");
            this.size=jsonObject.optLong("size");
            this.sizeAsString=size2string(this.size);
            this.timeAsString = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT, Locale.getDefault()).format(this.time);
            this.isReadable=true;
        }catch(Exception e){
            Log.d("FileInfo", "Chyba: "+e);
        }
    }


}

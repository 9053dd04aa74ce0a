/*
 * Resets the import fields to defaults, then passes a config file's folder, full path and an
 * archive path to a native parser. The parser reports entries back through the two callback
 * methods, which here only log each section code, name and value.
 */
package fentenix.dosbox;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import fentenix.logging.Log;

public class DosboxImport {
    public String machine;
    public int memory;
    public int frameskip;
    public Boolean aspect;
    public List<String> autoexec;
    /**
     * Runs before every parse so values from an earlier file never carry over; aspect null means
     * not specified.
     */
    private void init()
    {
        machine="svga_s3";
        memory=8;
        frameskip=2;
        aspect=null;
        if(autoexec==null)
        autoexec=new LinkedList<String>();
        else autoexec.clear();
    }
    public void parse(File file,String archivePath)
    {
        Log.log("parsing file");
        init();
        nativeParseDosboxConfig(file.getParent(),file.getAbsolutePath(),archivePath);
    }
    public native int nativeParseDosboxConfig(String home,String _configPath,String archive_path);

    protected void callbackReportIntValue(int sectionCode, String name, int value) {
        Log.log(String.format("parsed int value [%d, %s, %d]", sectionCode, name, value));
    }

    protected void callbackReportStringValue(int sectionCode, String name, String value) {
        Log.log(String.format("parsed string value [%d, %s, %s]", sectionCode, name, value));
    }

}

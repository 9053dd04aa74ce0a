/*
 * Manages backup reminder settings kept in backupConfig.xml under the games root, held in a
 * BackupConfig. The settings are a reminder flag, a day interval, a backup directory and a change
 * date, stored as yyyy-MM-dd text in dateChange and kept parsed in changeDate. existBackupConfig
 * sets the file path that loadConfigFile reads. isExpired compares the days since changeDate with
 * daysRemind, and save writes the settings back.
 */
package fentenix.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import fentenix.Global;
import fentenix.IO.AndroidFile;

public class Backup {
    private BackupConfig bcpConfig = new BackupConfig();
    private AndroidFile configFile;

    /**
     * loadConfigFile reads only the path set here, so call this first; save and confirmChanges
     * fall back to the same path when it is unset.
     */
    public boolean existBackupConfig() {
        configFile = new AndroidFile(Global.gamesRootPath,"backupConfig.xml");
        return configFile.exists() && configFile.isFile();
    }

    public boolean loadConfigFile() {
        try {
            bcpConfig = Global.loadXml(BackupConfig.class, configFile);
            // Only the text form is stored, so the Date is rebuilt after each load.
            if (bcpConfig.dateChange != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                bcpConfig.changeDate = sdf.parse(bcpConfig.dateChange);
            }
            return true;
        }catch (Exception e){
            try {
                e.printStackTrace();
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }
        // False is returned on any failure; if only the date parse failed, bcpConfig already holds
        // the loaded values.
        return false;
    }

    public boolean isExpired(){
        if (bcpConfig.changeDate == null) return false;
        // Whole days come from integer division of the millisecond gap, e.g. 10.5 days with
        // daysRemind 7 gives 10 >= 7, so true; Math.abs counts a changeDate in the future the same
        // way.
        return (Math.abs((new Date().getTime() - bcpConfig.changeDate.getTime()) / (1000*60*60*24))>=bcpConfig.daysRemind);
    }

    public void save(){
        try {
            AndroidFile file = configFile;
            if (configFile == null) {
                file = new AndroidFile(Global.gamesRootPath, "backupConfig.xml");
            }

            try {
                Global.writeXml(bcpConfig, file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Works on the file rather than on bcpConfig: it writes today's date only when the stored
     * config has no dateChange, and it leaves the in-memory settings unchanged.
     */
    public void confirmChanges() {
        try {
            AndroidFile file = configFile;
            if (configFile == null) {
                file = new AndroidFile(Global.gamesRootPath, "backupConfig.xml");
            }

            try {
                BackupConfig cfg = new BackupConfig();;
                if (file.exists() && file.isFile()) {
                    try {
                        cfg = Global.loadXml(BackupConfig.class, file);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    cfg = new BackupConfig();
                }
                if (cfg.dateChange == null){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
                    cfg.dateChange = sdf.format(new Date());
                    Global.writeXml(cfg, file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRemind(boolean value){
        bcpConfig.remind = value;
    }

    public boolean isRemindOn(){
        return bcpConfig.remind;
    }

    /**
     * If the text does not parse, dateChange takes the new text while changeDate keeps its
     * previous value.
     */
    public void setDateChange(String value) {
        bcpConfig.dateChange = value;
        if (bcpConfig.dateChange == null) {
            bcpConfig.changeDate = null;
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                bcpConfig.changeDate = sdf.parse(value);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The stored text keeps only the day, so the time of day is lost after a save and reload.
     */
    public void setDateChange(Date value) {
        bcpConfig.changeDate = value;
        if (bcpConfig.changeDate == null) {
            bcpConfig.dateChange = null;
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                bcpConfig.dateChange = sdf.format(value);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public Date getChangeDate() {
        return bcpConfig.changeDate;
    }

    public void clearDateChange(){
        bcpConfig.dateChange = null;
        bcpConfig.changeDate = null;
    }

    public void setDaysRemind(int value){
        bcpConfig.daysRemind = value;
    }

    public int getDaysRemind(){
        return bcpConfig.daysRemind;
    }

    public void setBackupDir(String value){
        bcpConfig.backupDir = value;
    }

    public String getBackupDir(){
        return bcpConfig.backupDir;
    }
}

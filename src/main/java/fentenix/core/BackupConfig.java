/*
 * Backup settings stored as XML; missing elements keep defaults such as daysRemind 7, and the
 * unannotated changeDate is not stored.
 */
package fentenix.core;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="config",strict=false)
class BackupConfig {
    @Element(name="backupDir", required=false)
    public String backupDir;
    @Element(name="dateChange", required=false)
    public String dateChange;
    @Element(name="remind", required=false)
    public boolean remind = true;
    @Element(name = "daysRemind", required = false)
    public int daysRemind = 7;

    public Date changeDate;
}

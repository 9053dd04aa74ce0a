/*
 * Holds one spinner entry: a label to show plus a string, int or object code, filled by whichever
 * constructor is used.
 */
package fentenix.controls;

public class SpinnerValue {
    public String label;
    public String strCode;
    public int intCode;
    public Object object;

    private int type; // 0=string, 1=int, 2=object

    /**
     * Fields the chosen constructor leaves unset keep Java defaults, null or 0.
     */
    public SpinnerValue(String label, String code) {
        this.label = label;
        this.strCode = code;
        type = 0;
    }

    public SpinnerValue(String label, int code) {
        this.label = label;
        this.intCode = code;
        type = 1;
    }

    public SpinnerValue(String label, Object object) {
        this.label = label;
        this.object = object;
        type = 2;
    }
}

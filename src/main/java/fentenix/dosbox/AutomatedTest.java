/*
 * Starts one TestThread named "t1" through run() and offers getKeyCode to turn a lowercase
 * character into the Android KeyEvent code of the matching letter key. The thread is kept in a
 * static field, so calling run() again points t1 at a fresh thread while any earlier one keeps
 * running.
 */
package fentenix.dosbox;

import android.view.KeyEvent;

public class AutomatedTest {
    /**
     * Held statically so the started thread stays reachable from the class after run() returns.
     */
    private static TestThread t1;
    private static TestThread t2;
    private static TestThread t3;
    /**
     * Creates and starts a thread named "t1" with argument 0; nothing here waits for it or stops
     * it.
     */
    public static void run()
    {
        t1 = new TestThread("t1",0);
        t1.start();
    }
    /**
     * Maps 'a'..'z' one for one to KEYCODE_A..KEYCODE_Z; uppercase letters, digits and every other
     * character fall through the switch. For example 'q' returns KeyEvent.KEYCODE_Q, while 'Q'
     * returns 0.
     */
    public static int getKeyCode(char ch)
    {
        switch (ch)
        {
            case 'a':
            {
                return KeyEvent.KEYCODE_A;
            }
            case 'b':
            {
                return KeyEvent.KEYCODE_B;
            }
            case 'c':
            {
                return KeyEvent.KEYCODE_C;
            }
            case 'd':
            {
                return KeyEvent.KEYCODE_D;
            }
            case 'e':
            {
                return KeyEvent.KEYCODE_E;
            }
            case 'f':
            {
                return KeyEvent.KEYCODE_F;
            }
            case 'g':
            {
                return KeyEvent.KEYCODE_G;
            }
            case 'h':
            {
                return KeyEvent.KEYCODE_H;
            }
            case 'i':
            {
                return KeyEvent.KEYCODE_I;
            }
            case 'j':
            {
                return KeyEvent.KEYCODE_J;
            }
            case 'k':
            {
                return KeyEvent.KEYCODE_K;
            }
            case 'l':
            {
                return KeyEvent.KEYCODE_L;
            }
            case 'm':
            {
                return KeyEvent.KEYCODE_M;
            }
            case 'n':
            {
                return KeyEvent.KEYCODE_N;
            }
            case 'o':
            {
                return KeyEvent.KEYCODE_O;
            }
            case 'p':
            {
                return KeyEvent.KEYCODE_P;
            }
            case 'q':
            {
                return KeyEvent.KEYCODE_Q;
            }
            case 'r':
            {
                return KeyEvent.KEYCODE_R;
            }
            case 's':
            {
                return KeyEvent.KEYCODE_S;
            }
            case 't':
            {
                return KeyEvent.KEYCODE_T;
            }
            case 'u':
            {
                return KeyEvent.KEYCODE_U;
            }
            case 'v':
            {
                return KeyEvent.KEYCODE_V;
            }
            case 'w':
            {
                return KeyEvent.KEYCODE_W;
            }
            case 'x':
            {
                return KeyEvent.KEYCODE_X;
            }
            case 'y':
            {
                return KeyEvent.KEYCODE_Y;
            }
            case 'z':
            {
                return KeyEvent.KEYCODE_Z;
            }
        }
        // Fallback for any character outside 'a'..'z'; 0 equals KeyEvent.KEYCODE_UNKNOWN, so a
        // caller can test for it to skip characters with no mapping.
        return 0;
    }
}

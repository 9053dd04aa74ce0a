package fentenix.dosbox;

public class AutomatedTest {
    private static TestThread t1;
    private static TestThread t2;
    private static TestThread t3;
    /**
     * Starts a single test thread named "t1". Each call replaces the stored reference with a new
     * thread.
     */
    public static void run()
    {
        t1 = new TestThread("t1",0);
        t1.start();
    }
    /**
     * Maps the lowercase letters a to z onto the consecutive codes 29 to 54, so code = 29 + (ch -
     * 'a'). For example, 'c' gives 31. Uppercase letters, digits and every other character fall
     * through to 0, which callers must treat as having no key.
     */
    public static int getKeyCode(char ch)
    {
        switch (ch)
        {
            case 'a':
            {
                return 29;
            }
            case 'b':
            {
                return 30;
            }
            case 'c':
            {
                return 31;
            }
            case 'd':
            {
                return 32;
            }
            case 'e':
            {
                return 33;
            }
            case 'f':
            {
                return 34;
            }
            case 'g':
            {
                return 35;
            }
            case 'h':
            {
                return 36;
            }
            case 'i':
            {
                return 37;
            }
            case 'j':
            {
                return 38;
            }
            case 'k':
            {
                return 39;
            }
            case 'l':
            {
                return 40;
            }
            case 'm':
            {
                return 41;
            }
            case 'n':
            {
                return 42;
            }
            case 'o':
            {
                return 43;
            }
            case 'p':
            {
                return 44;
            }
            case 'q':
            {
                return 45;
            }
            case 'r':
            {
                return 46;
            }
            case 's':
            {
                return 47;
            }
            case 't':
            {
                return 48;
            }
            case 'u':
            {
                return 49;
            }
            case 'v':
            {
                return 50;
            }
            case 'w':
            {
                return 51;
            }
            case 'x':
            {
                return 52;
            }
            case 'y':
            {
                return 53;
            }
            case 'z':
            {
                return 54;
            }
        }
        return 0;
    }
}

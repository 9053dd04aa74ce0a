/*
 * A background thread that feeds synthetic keyboard events through Keyboard.sendEvent. Type 0 runs
 * the typing loop and then falls into mouseTest, type 1 runs only mouseTest, whose body is empty,
 * and any other type does nothing.
 */
package fentenix.dosbox;

import android.view.KeyEvent;

import java.util.Random;

import fentenix.keyboard.Keyboard;

class TestThread extends Thread {
    private String name;
    private int type;

    public TestThread(String name, int type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                keysTest();
                // falls through

            case 1:
                mouseTest();
                break;

            default:
        }
    }

    private void mouseTest() {

    }

    private void joystickTest() {

    }

    /**
     * Presses and releases a to z in turn, holding each key 10 to 100 ms in steps of 10 and
     * pausing 1 to 100 ms after each release. After z it sends an Enter press and release and
     * starts over at a.
     */
    private void keysTest() {
        String buffer = "";
        String work = "abcdefghijklmnopqrstuvwxyz";

        Random r = new Random();
        int code = 0, idx = 0;
        boolean down = true;

        while (true) {
            code = AutomatedTest.getKeyCode(work.charAt(idx));
            buffer += work.charAt(idx);

            Keyboard.sendEvent(code, down, false, false, false);

            if (!down) {
                // The index advances only after a key-up, so each letter gets one down and one up
                // event with the same code.
                idx++;
                try {
                    Thread.sleep(r.nextInt(100) + 1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep((r.nextInt(10) + 1) * 10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            down = !down;
            if (idx == work.length()) {
                Keyboard.sendEvent(KeyEvent.KEYCODE_ENTER, true, false, false, false);
                Keyboard.sendEvent(KeyEvent.KEYCODE_ENTER, false, false, false, false);

                buffer = "";
                idx = 0;
            }
        }
    }
}

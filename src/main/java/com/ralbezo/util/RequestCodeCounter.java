/*
 * Shared counter that is seeded on first read with a value drawn by Util.randomInt between 1 and
 * 255, then cycles, with increment wrapping 255 back to 1.
 */
package com.ralbezo.util;

public class RequestCodeCounter {
    private static int counter = -1;

    public static void increment() {
        if (counter == 0xFF) {
            counter = 1;
        } else {
            counter += 1;
        }
    }

    public static int current() {
        // -1 means not yet seeded. If increment runs first, the counter becomes 0, and current
        // returns that 0 without seeding.
        if (counter == -1) {
            counter = Util.randomInt(Util.createRandom(0), 1, 255);
        }

        return counter;
    }
}

package mivavo.lib.common;

import java.util.Random;

/**
 * Random numbers in a range, optionally avoiding indices already taken.
 */
public class UtilRandom {

    private static final Random RANDOM = new Random();

    /**
     * A number from min to max, both included.
     */
    public static int random(int min, int max) {
        // The bound max - min + 1 must be positive, so max >= min. For example, random(3, 6) is 3
        // + nextInt(4), giving 3 to 6.
        return min + RANDOM.nextInt(max - min + 1);
    }

    /**
     * An index from min to max other than index. The range must hold another value, or this
     * never returns.
     */
    public static int getRandomIndex(int index, int min, int max) {
        int ran = random(min, max);
        while (ran == index) {
            ran = random(min, max);
        }
        return ran;
    }

    /**
     * Same as above with two excluded indices. The range must hold a value that is neither.
     */
    public static int getRandomIndex(int index1, int index2, int min, int max) {
        int ran = random(min, max);
        while (ran == index1 || ran == index2) {
            ran = random(min, max);
        }
        return ran;
    }

    /**
     * Three excluded indices. The range must hold a value outside all three.
     */
    public static int getRandomIndex(int index1, int index2, int index3, int min, int max) {
        int ran = random(min, max);
        while (ran == index1 || ran == index2 || ran == index3) {
            ran = random(min, max);
        }
        return ran;
    }
}

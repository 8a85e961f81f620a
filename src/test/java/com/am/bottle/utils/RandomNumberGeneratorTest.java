/*
 * Draws 1000 numbers from 1 to 6 and checks that each one lies in that range and that all six
 * values appear, so both ends can be reached.
 */
package com.am.bottle.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class RandomNumberGeneratorTest {

    @Test
    public void bothBoundsAreInclusive() {
        RandomNumberGenerator generator = new RandomNumberGenerator();
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 1000; i++) {
            int number = generator.getRandomNumberInRange(1, 6);
            assertTrue(number >= 1 && number <= 6);
            seen.add(number);
        }
        // Six distinct values means that both 1 and 6 came up.
        assertEquals(6, seen.size());
    }
}

/*
 * Picks integers in an inclusive range using SecureRandom.
 */
package com.am.bottle.utils;

import java.security.SecureRandom;

public class RandomNumberGenerator {

    private SecureRandom secureRandom;

    public RandomNumberGenerator() {
        secureRandom = new SecureRandom();
    }

    /**
     * nextDouble lies in [0,1), so for min 1 and max 6 the product is below 7, truncates to 0..5,
     * and adding 1 gives 1..6.
     */
    public int getRandomNumberInRange(int min, int max){
        int diff = max - min;
        double randomNumber = secureRandom.nextDouble() * (diff + 1);
        return  (int) randomNumber + min;
    }
}

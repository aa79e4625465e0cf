/*
 * Builds numeric strings from the last eight digits of the current Unix time in seconds, followed
 * by a random suffix from SecureRandom. The random method picks the 10- or 12-character form by
 * its argument.
 */
package com.selsara.offline.utils;

import java.security.SecureRandom;

public class RandomUtils {

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    public static String tensRandom(){
        Long l = System.currentTimeMillis() / 1000;
        String time=l.toString().substring(l.toString().length()-8);
        // nextDouble lies in [0,1), so the value spans [10,20) and rounds to 10 through 20. For
        // example, 0.47 gives 14.7 and then 15, so the result always has 10 digits.
        Double  random = (SECURE_RANDOM.nextDouble()+1)*10;
        long roundingRandom = Math.round(random);
        return time+String.valueOf(roundingRandom);

    }


    public static String twelveRandom(){
        Long l = System.currentTimeMillis() / 1000;
        String time=l.toString().substring(l.toString().length()-8);
        // The span is [1000,2000), which rounds to a four-digit suffix, so the result is always 12
        // characters.
        Double  random = (SECURE_RANDOM.nextDouble()+1)*1000;
        long roundingRandom = Math.round(random);
        return time+String.valueOf(roundingRandom);

    }



    public static String   random(Integer   type){


      // Comparing the Integer with 10 unboxes it, so a null argument throws NullPointerException.
      // Any value other than 10 or 12 returns an empty string.
      if (type==10){

          return  tensRandom();

      }else if (type==12) {

          return   twelveRandom();
      }else {

          return  "";
      }

    }

}

/*
 * Holds one address probe's outcome and orders results by delay alone, ascending, so sorting puts
 * the fastest address first.
 */
package com.yx.network.http;

import java.util.ArrayList;
import java.util.Collections;

public class PingResult implements Cloneable,Comparable {
    public String ip;
    public int delay;
    public int lossRate;

    @Override
    public int compareTo(Object another) {
        return compareDelay((PingResult) another);
    }
    public int compareDelay(PingResult another){
        return this.delay-another.delay;
    }
    /**
     * 按延迟从小到大排序
     */
    public static ArrayList<PingResult> sortByDelay(ArrayList<PingResult> pings) {
        Collections.sort(pings);

        return pings;
    }
}

/*
 * Holds lessThan and moreThan bounds read from a string-keyed map. The constructor is
 * package-private, so code outside the package builds one through getScoreObject.
 */
package com.raldano.model;

import java.util.Map;

public class Score {

    double lessThan;
    double moreThan;

    Score() {
    }

    public double getLessThan() {
        return lessThan;
    }

    public void setLessThan(double less) {
        this.lessThan = less;
    }

    public double getMoreThan() {
        return moreThan;
    }

    public void setMoreThan(double more) {
        this.moreThan = more;
    }

    /**
     * A missing key leaves -999 in that bound. A key that is present must hold a Double, or the
     * cast or the unboxing throws.
     */
    public static Score getScoreObject(Map<String, Object> map) {
        Score score = new Score();
        if (!map.containsKey("less_than")) {
            score.setLessThan(-999);
        } else {
            score.setLessThan(((Double) map.get("less_than")));
        }

        if (!map.containsKey("more_than")) {
            score.setMoreThan(-999);
        } else {
            score.setMoreThan(((Double) map.get("more_than")));
        }

        return score;

    }

}

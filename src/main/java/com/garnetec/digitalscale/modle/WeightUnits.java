/*
 * Weight units, each with a display name and its size in grams. A gram value converts to a unit by
 * dividing by getWeight; for example, 1000 g / 500 = 2 jin.
 */
package com.garnetec.digitalscale.modle;

/**
 * Units a weight is shown and entered in, each with its name and its size in grams.
 */
public enum WeightUnits {
    JIN("斤", 500),
    LIANG("两", 50),
    KG("公斤", 1000),
    G("克", 1);

    private final String name;
    /**
     * Kept as a double so that divisions such as grams / 50 keep their fractions.
     */
    private final double weight;

    WeightUnits(String name, double weight) {
        this.name = name;
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    /** Grams in one of this unit. */
    public double getWeight() {
        return weight;
    }
}

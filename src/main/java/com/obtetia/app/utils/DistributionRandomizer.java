package com.obtetia.app.utils;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Collection that takes a distribution mapping of all its elements and
 * does a random selection from it.
 */
public class DistributionRandomizer<T> {
    TreeMap<Double, T> accumulatedDistribution;
    double accumulatedChances;
    Random randomGenerator;

    /**
     * Keys are running totals: {A:1, B:3} gives 1.0 to A, 4.0 to B. Zero weights would repeat a
     * total and overwrite an entry.
     */
    public DistributionRandomizer(Map<T, Double> probabilityMap){
        randomGenerator = new Random();
        // note that when calling nextFloat() it will be a float between 0 and 1.
        accumulatedDistribution = new TreeMap<Double, T>();
        accumulatedChances = 0.0;
        for(Map.Entry<T, Double> messageAndProb : probabilityMap.entrySet()){
            if(messageAndProb.getValue() != 0.0){
                accumulatedChances += messageAndProb.getValue();
                accumulatedDistribution.put(accumulatedChances, messageAndProb.getKey());
            }
        }
    }

    public T pick(){
        // The first total strictly above the draw wins: [0,1) picks A, [1,4) picks B. An empty or
        // all-zero map makes this throw NullPointerException.
        return accumulatedDistribution.higherEntry(randomGenerator.nextFloat() * accumulatedChances).getValue();
    }
}

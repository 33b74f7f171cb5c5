package com.facebook.adx.ads;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The fallback chain of one container: the wrappers in order and the one being tried.
 */
public class AdWrapperManager<T> {
    private final List<T> adWrappers = new ArrayList<>();
    private final List<Integer> rates = new ArrayList<>();
    private final Random random = new Random();
    private int current;

    public void add(T adWrapper) {
        add(adWrapper, 0);
    }

    public void add(T adWrapper, int rate) {
        adWrappers.add(adWrapper);
        rates.add(Math.max(rate, 0));
    }

    public void clear() {
        adWrappers.clear();
        rates.clear();
        current = 0;
    }

    public int size() {
        return adWrappers.size();
    }

    public T currentAd() {
        return current < adWrappers.size() ? adWrappers.get(current) : null;
    }

    public boolean hasNext() {
        return current + 1 < adWrappers.size();
    }

    public T nextAd() {
        return adWrappers.get(++current);
    }

    /**
     * Orders the chain by the rates, each a share of the loads: a wrapper comes first with the
     * chance of its rate over the rates still left. Wrappers of rate 0 follow in their order.
     */
    public void sort() {
        List<T> wrappers = new ArrayList<>(adWrappers);
        List<Integer> shares = new ArrayList<>(rates);
        clear();
        while (!wrappers.isEmpty()) {
            int total = 0;
            for (int share : shares) total += share;
            int index = 0;
            if (total > 0) {
                int pick = random.nextInt(total);
                while (pick >= shares.get(index)) pick -= shares.get(index++);
            }
            add(wrappers.remove(index), shares.remove(index));
        }
    }
}

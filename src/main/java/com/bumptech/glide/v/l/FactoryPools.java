/*
 * Wraps androidx Pools so that acquire never returns null. FactoryPool first asks its inner pool,
 * calls a Factory when that pool is empty, and on release resets the object before offering it
 * back. Objects that implement Poolable have their StateVerifier marked not recycled on acquire
 * and recycled on release. The public builders wrap a synchronized inner pool, using a no-op
 * resetter for Poolable types and a clearing resetter for ArrayList pools.
 */
package com.bumptech.glide.v.l;

import android.util.Log;

import androidx.core.util.Pools;

import com.bumptech.glide.util.pool.StateVerifier;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
  /**
   * One shared no-op instance serves every element type through the unchecked cast in
   * emptyResetter, because it never touches its argument.
   */
  private static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
    @Override
    public void reset(Object object) {
      // Do nothing.
    }
  };

  @SuppressWarnings("unchecked")
  public static <T extends Poolable> Pools.Pool<T> pool(int minCount,
      Factory<T> factory) {
    // minCount becomes the synchronized pool's maximum size, so releases past that many held
    // objects are not kept.
    return pool((Pools.Pool<T>) new Pools.SynchronizedPool(minCount), factory);
  }


  public static <T> Pools.Pool<List<T>> threadSafeList() {
    return threadSafeList(20);
  }

  /**
   * Returns a pool of lists that are cleared when they are released.
   */
  @SuppressWarnings("unchecked")
  public static <T> Pools.Pool<List<T>> threadSafeList(int size) {
    // Lists are cleared on release, before they enter the pool, so an acquired list starts empty
    // whether it came from the pool or is new.
    return pool(new Pools.SynchronizedPool(size),
        new Factory<List<T>>() {
          @Override
          public List<T> create() {
            return new ArrayList<>();
          }
        }, new Resetter<List<T>>() {
      @Override
      public void reset(List<T> object) {
        object.clear();
      }
    }
    );
  }

  private static <T extends Poolable> Pools.Pool<T> pool(Pools.Pool<T> pool,
      Factory<T> factory) {
    return pool(pool, factory, FactoryPools.<T>emptyResetter());
  }

  private static <T> Pools.Pool<T> pool(Pools.Pool<T> pool,
      Factory<T> factory, Resetter<T> resetter) {
    return new FactoryPool<>(pool, factory, resetter);
  }

  @SuppressWarnings("unchecked")
  private static <T> Resetter<T> emptyResetter() {
    return (Resetter<T>) EMPTY_RESETTER;
  }

  public interface Poolable {
    StateVerifier getVerifier();
  }

  public interface Resetter<T> {
    void reset(T object);
  }

  public interface Factory<T> {
    T create();
  }

  private static final class FactoryPool<T> implements Pools.Pool<T> {
    private final Factory<T> factory;
    private final Resetter<T> resetter;
    private final Pools.Pool<T> pool;

    FactoryPool(Pools.Pool<T> pool, Factory<T> factory,
        Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T acquire() {
      T result = pool.acquire();
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      if (result instanceof Poolable) {
        ((Poolable) result).getVerifier().setRecycled(false);
      }
      return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean release(T instance) {
      // The verifier is flagged and the object reset before the pool is offered it, so the reset
      // still happens when a full pool refuses the object and release returns false.
      if (instance instanceof Poolable) {
        ((Poolable) instance).getVerifier().setRecycled(true);
      }
      resetter.reset(instance);
      return pool.release(instance);
    }
  }
}

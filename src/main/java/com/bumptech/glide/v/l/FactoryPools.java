package com.bumptech.glide.v.l;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a backing pool so an empty pool falls back to the factory, and every release runs the
 * resetter before the instance goes back.
 */
public final class FactoryPools {
  private static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
    @Override
    public void reset(Object object) {
      // Do nothing.
    }
  };

  @SuppressWarnings("unchecked")
  public static <T extends Poolable> a.h.k.e_2<T> pool(int minCount,
      Factory<T> factory) {
    return pool((a.h.k.e_2<T>) new a.h.k.g_2(minCount), factory);
  }


  public static <T> a.h.k.e_2<List<T>> threadSafeList() {
    // Defaults the size to 20.
    return threadSafeList(20);
  }

  /**
   * Returns a pool of lists that are cleared when they are released.
   */
  @SuppressWarnings("unchecked")
  public static <T> a.h.k.e_2<List<T>> threadSafeList(int size) {
    return pool(new a.h.k.g_2(size),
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

  private static <T extends Poolable> a.h.k.e_2<T> pool(a.h.k.e_2<T> pool,
      Factory<T> factory) {
    return pool(pool, factory, FactoryPools.<T>emptyResetter());
  }

  private static <T> a.h.k.e_2<T> pool(a.h.k.e_2<T> pool,
      Factory<T> factory, Resetter<T> resetter) {
    return new FactoryPool<>(pool, factory, resetter);
  }

  @SuppressWarnings("unchecked")
  private static <T> Resetter<T> emptyResetter() {
    // The unchecked cast holds for any T because this resetter never touches its argument.
    return (Resetter<T>) EMPTY_RESETTER;
  }

  public interface Poolable {
    c_2 getVerifier();
  }

  public interface Resetter<T> {
    void reset(T object);
  }

  public interface Factory<T> {
    T create();
  }

  private static final class FactoryPool<T> implements a.h.k.e_2<T> {
    private final Factory<T> factory;
    private final Resetter<T> resetter;
    private final a.h.k.e_2<T> pool;

    FactoryPool(a.h.k.e_2<T> pool, Factory<T> factory,
        Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T a() {
      T result = pool.a();
      // A null from the backing pool means it had nothing to give, so a fresh instance is built
      // instead.
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      // Poolable instances get their verifier flagged false on acquire and true on release.
      if (result instanceof Poolable) {
        ((Poolable) result).getVerifier().a(false);
      }
      return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean a(T instance) {
      if (instance instanceof Poolable) {
        ((Poolable) instance).getVerifier().a(true);
      }
      // Reset runs before the instance is offered back, so a later acquire never sees stale
      // contents; the result is whatever the backing pool reports.
      resetter.reset(instance);
      return pool.a(instance);
    }
  }
}

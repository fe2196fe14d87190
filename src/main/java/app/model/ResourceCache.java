/*
 * Keeps one shared least-recently-used cache of at most 20 Lottie compositions keyed by string. A
 * null key makes get return null and put do nothing.
 */
package app.model;

import androidx.collection.LruCache;

import com.airbnb.lottie.LottieComposition;

public class ResourceCache {
  private static final ResourceCache instance = new ResourceCache();
  private final LruCache<String, LottieComposition> cache = new LruCache<>(20);

  ResourceCache() {
  }

  public static ResourceCache getInstance() {
    return instance;
  }

  public LottieComposition get(String key) {
    return key == null ? null : this.cache.get(key);
  }

  public void put(String key, LottieComposition cachedValue) {
    if (key == null)
      return;
    this.cache.put(key, cachedValue);
  }
}

package app.model;

import cache.BoundedCache;

import cached.CachedValue;

/**
 * Single shared cache of at most 20 entries. Null keys are never stored and always read as
 * missing.
 */
public class ResourceCache {
  private static final ResourceCache instance = new ResourceCache();
  private final BoundedCache<String, CachedValue> cache = new BoundedCache<>(20);

  ResourceCache() {
  }

  public static ResourceCache getInstance() {
    return instance;
  }

  public CachedValue get(String key) {
    return key == null ? null : this.cache.get(key);
  }

  public void put(String key, CachedValue cachedValue) {
    if (key == null)
      return;
    this.cache.put(key, cachedValue);
  }
}

/*
 * Declares two methods: one takes a key path, a depth, a list of key paths and a current path, and
 * one pairs a typed property with a matching value callback.
 */
package app.model;

import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

import java.util.List;

public interface Renderer {
  void render(KeyPath chartNode, int depth, List<KeyPath> list, KeyPath currentNode);

  <T> void dispatch(T property, LottieValueCallback<T> typedCallback);
}

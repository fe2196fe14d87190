package app.model;

import animation.keyframe.TypedCallback;

import java.util.List;

/**
 * In dispatch, the callback's type parameter matches the property's type.
 */
public interface Renderer {
  void render(ChartNode chartNode, int depth, List<ChartNode> list, ChartNode currentNode);

  <T> void dispatch(T property, TypedCallback<T> typedCallback);
}

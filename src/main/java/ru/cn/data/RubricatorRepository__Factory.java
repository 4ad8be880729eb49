/*
 * Builds RubricatorRepository with its no-argument constructor; the scope flags below make
 * Toothpick keep the instance it creates rather than build a new one per request.
 */
package ru.cn.data;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("ALL")
public final class RubricatorRepository__Factory implements Factory<RubricatorRepository> {
  @Override
  public RubricatorRepository createInstance(Scope scope) {
    return new RubricatorRepository();
  }

  @Override
  public Scope getTargetScope(Scope scope) {
    // One repository for the whole app, so invalidating it reaches every reader.
    return scope.getRootScope();
  }

  @Override
  public boolean hasProvidesSingletonInScopeAnnotation() {
    // Together with the root target scope, one instance is created and then reused.
    return true;
  }

  @Override
  public boolean hasScopeAnnotation() {
    return true;
  }

}

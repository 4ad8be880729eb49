/*
 * Builds a new Collections on each request in the asking scope, passing it the
 * RubricatorRepository that scope resolves, which its own factory places in the root scope.
 */
package ru.cn.domain;

import ru.cn.data.RubricatorRepository;
import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("ALL")
public final class Collections__Factory implements Factory<Collections> {
  @Override
  public Collections createInstance(Scope scope) {
    return new Collections(scope.getInstance(RubricatorRepository.class));
  }

  @Override
  public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override
  public boolean hasScopeAnnotation() {
    return false;
  }

  @Override
  public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }
}

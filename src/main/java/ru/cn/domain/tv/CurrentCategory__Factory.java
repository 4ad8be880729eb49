/*
 * Creates a new CurrentCategory in the asking scope and declares no scope, so sharing one per
 * screen set comes from StbModule binding it singletonInScope.
 */
package ru.cn.domain.tv;

import toothpick.Factory;
import toothpick.Scope;

/** Lets Toothpick build CurrentCategory, whose constructor is package-private. */
@SuppressWarnings("ALL")
public final class CurrentCategory__Factory implements Factory<CurrentCategory> {
  @Override
  public CurrentCategory createInstance(Scope scope) {
    return new CurrentCategory();
  }

  @Override
  public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override
  public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  @Override
  public boolean hasScopeAnnotation() {
    return false;
  }
}

/*
 * Builds a new PinCode on each request in the asking scope, passing it the Context that scope
 * resolves; ApplicationModule binds the application context for it.
 */
package ru.cn.domain;

import android.content.Context;
import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("ALL")
public final class PinCode__Factory implements Factory<PinCode> {
  @Override
  public PinCode createInstance(Scope scope) {
    return new PinCode(scope.getInstance(Context.class));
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

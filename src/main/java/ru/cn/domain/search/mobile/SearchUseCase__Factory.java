/*
 * Builds a new SearchUseCase on each request in the asking scope from the scope's RxLoader and a
 * Collections from the scope, which Collections__Factory builds new per request.
 */
package ru.cn.domain.search.mobile;

import ru.cn.domain.Collections;
import ru.cn.mvvm.RxLoader;
import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("ALL")
public final class SearchUseCase__Factory implements Factory<SearchUseCase> {
  @Override
  public SearchUseCase createInstance(Scope scope) {
    return new SearchUseCase(scope.getInstance(RxLoader.class), scope.getInstance(Collections.class));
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

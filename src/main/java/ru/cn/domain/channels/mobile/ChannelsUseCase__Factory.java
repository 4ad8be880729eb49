/*
 * Builds a new ChannelsUseCase on each request, wiring a fresh Channels and the use case itself to
 * the same RxLoader, plus the RubricatorRepository shared from the root scope.
 */
package ru.cn.domain.channels.mobile;

import ru.cn.data.Channels;
import ru.cn.data.RubricatorRepository;
import ru.cn.mvvm.RxLoader;
import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("ALL")
public final class ChannelsUseCase__Factory implements Factory<ChannelsUseCase> {
  @Override
  public ChannelsUseCase createInstance(Scope scope) {
    // Fetched once so both constructors receive the same loader.
    RxLoader loader = scope.getInstance(RxLoader.class);
    return new ChannelsUseCase(new Channels(loader), scope.getInstance(RubricatorRepository.class), loader);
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

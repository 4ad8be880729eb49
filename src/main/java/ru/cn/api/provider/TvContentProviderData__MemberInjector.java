/*
 * Fills TvContentProviderData.rubricatorRepo from the Toothpick scope's RubricatorRepository
 * binding; the field must stay non-private for this direct assignment.
 */
package ru.cn.api.provider;

import toothpick.MemberInjector;
import toothpick.Scope;

@SuppressWarnings("ALL")
public final class TvContentProviderData__MemberInjector implements MemberInjector<TvContentProviderData> {
  @Override
  public void inject(TvContentProviderData target, Scope scope) {
    target.rubricatorRepo = scope.getInstance(ru.cn.data.RubricatorRepository.class);
  }
}

/*
 * Toothpick factory for CanAddReminder, which needs nothing from the scope; with neither flag set,
 * every lookup returns a new instance.
 */
package ru.dorvolio.reminder.internal.domain.usecase;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("ALL")
public final class CanAddReminder__Factory implements Factory<CanAddReminder> {
  @Override
  public CanAddReminder createInstance(Scope scope) {
    return new CanAddReminder();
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

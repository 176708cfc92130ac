/*
 * Dagger factory for the profile screen's uploadUserAvatarView. It calls
 * ModifyNickNameModule.getmView5 on every get, so it returns whatever view was last set on the
 * module.
 */
package com.code.popchat.dagger.module;

import com.code.data.presenter.filepresenter.UploadUAvatarPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ModifyNickNameModule_GetmView5Factory
    implements Factory<UploadUAvatarPresenter.uploadUserAvatarView> {
  private final ModifyNickNameModule module;

  public ModifyNickNameModule_GetmView5Factory(ModifyNickNameModule module) {
    this.module = module;
  }

  @Override
  public UploadUAvatarPresenter.uploadUserAvatarView get() {
    // A view that was never set makes get() throw NullPointerException.
    return Preconditions.checkNotNull(
        module.getmView5(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Each call returns a new factory bound to the given module.
   */
  public static Factory<UploadUAvatarPresenter.uploadUserAvatarView> create(
      ModifyNickNameModule module) {
    return new ModifyNickNameModule_GetmView5Factory(module);
  }
}

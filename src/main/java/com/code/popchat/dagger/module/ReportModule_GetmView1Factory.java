/*
 * Dagger factory for the report screen's uploadGroupImageView. It calls ReportModule.getmView1 on
 * every get, so it returns whatever view was last set on the module.
 */
package com.code.popchat.dagger.module;

import com.code.data.presenter.filepresenter.UploadGImagePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ReportModule_GetmView1Factory
    implements Factory<UploadGImagePresenter.uploadGroupImageView> {
  private final ReportModule module;

  public ReportModule_GetmView1Factory(ReportModule module) {
    this.module = module;
  }

  @Override
  public UploadGImagePresenter.uploadGroupImageView get() {
    // A view that was never set makes get() throw NullPointerException.
    return Preconditions.checkNotNull(
        module.getmView1(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Each call returns a new factory bound to the given module.
   */
  public static Factory<UploadGImagePresenter.uploadGroupImageView> create(ReportModule module) {
    return new ReportModule_GetmView1Factory(module);
  }
}

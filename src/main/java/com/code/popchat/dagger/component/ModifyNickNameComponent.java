/*
 * Activity-scoped Dagger component that draws Context and HttpApiService from AppComponent and the
 * view from ModifyNickNameModule to inject its two activities.
 */
package com.code.popchat.dagger.component;

import com.code.popchat.activity.setting.EditInfoActivity;
import com.code.popchat.activity.setting.ModifyNickNameActivity;
import com.code.popchat.annotation;
import com.code.popchat.dagger.module.ModifyNickNameModule;

import dagger.Component;

@annotation.ActivityScope
@Component(dependencies = {AppComponent.class},modules = ModifyNickNameModule.class)
public interface ModifyNickNameComponent {
    // In the generated implementation this inject does nothing, since ModifyNickNameActivity has
    // no injected members.
    void inject(ModifyNickNameActivity modifyNickNameActivity);
    void inject(EditInfoActivity editInfoActivity);
}

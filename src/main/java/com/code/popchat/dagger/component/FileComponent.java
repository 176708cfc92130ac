/*
 * Activity-scoped Dagger component that depends on AppComponent and uses FileModule, but declares
 * no injection targets or provision methods.
 */
package com.code.popchat.dagger.component;

import com.code.popchat.annotation;
import com.code.popchat.dagger.module.FileModule;

import dagger.Component;

@annotation.ActivityScope
@Component(dependencies = {AppComponent.class},
        modules = {FileModule.class})
public interface FileComponent {
}

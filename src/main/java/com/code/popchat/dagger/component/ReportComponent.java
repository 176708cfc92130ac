/*
 * Activity-scoped Dagger component that injects ReportGroupActivity, using AppComponent for shared
 * services and ReportModule for the view.
 */
package com.code.popchat.dagger.component;

import com.code.popchat.activity.ReportGroupActivity;
import com.code.popchat.annotation;
import com.code.popchat.dagger.module.ReportModule;

import dagger.Component;

@annotation.ActivityScope
@Component(dependencies={AppComponent.class},modules = ReportModule.class)
public interface ReportComponent  {
    void  inject(ReportGroupActivity reportGroupActivity);

}

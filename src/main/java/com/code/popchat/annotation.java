package com.code.popchat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Holds the scope annotations of the Dagger components, used as {@code @annotation.ActivityScope}.
 */
public class annotation {

    /**
     * One instance per activity component.
     */
    @Scope
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ActivityScope {
    }
}

package com.code.popchat.dagger.module;

import dagger.Module;

/**
 * Module of FileComponent, which declares no bindings.
 */
@Module
public class FileModule {
}

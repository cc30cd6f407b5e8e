package com.tellato.cutandpaste.manager;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's compiler makes GlideApp in this package from this module.
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}

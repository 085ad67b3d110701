/*
 * Marks the app's Glide module so Glide's annotation processor generates the app's Glide API.
 */
package com.weldemex.eslive;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class KuozhiGlideModule extends AppGlideModule {
}

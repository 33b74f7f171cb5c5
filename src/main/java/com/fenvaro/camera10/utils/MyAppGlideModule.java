package com.fenvaro.camera10.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Configuration for Glide:
 *
 * A module is only parsed once, so the options set here are used as defaults for all Glide
 * requests; apps can still override these options at request time. There should be only
 * one AppGlideModule implementation in the entire app.
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {}

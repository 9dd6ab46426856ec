package com.ts.hongmenyan.user.im.message.extension;

import io.rong.imkit.DefaultExtensionModule;

/**
 * The app's input-bar module, registered in place of the SDK's default one: it keeps the default
 * plugins. The contact-card module is registered beside it.
 */
public class ImExtensionModule extends DefaultExtensionModule {
}

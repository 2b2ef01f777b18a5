/*
 * Holds one shared, replaceable GlideImageLoader instance for the whole app.
 */
package com.brinotia.bitpush.util

object MyGlideUtil {

    var imageLoader:GlideImageLoader = GlideImageLoader()

}

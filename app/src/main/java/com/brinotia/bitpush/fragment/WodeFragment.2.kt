package com.brinotia.bitpush.fragment

/**
 * Argument keys; readers and writers of the Bundle must use identical names.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

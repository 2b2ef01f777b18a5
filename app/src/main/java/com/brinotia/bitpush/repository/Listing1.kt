package com.brinotia.bitpush.repository

import android.arch.lifecycle.LiveData

/**
 * Data class that is necessary for a UI to show a listing and interact w/ the rest of the system
 */
data class Listing1<T>(
        // the LiveData of data for the UI to observe
        val data: LiveData<T>?,
        // represents the network request status to show to the user
        val networkState: LiveData<NetworkState>
)

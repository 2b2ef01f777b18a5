package com.brinotia.bitpush.fragment

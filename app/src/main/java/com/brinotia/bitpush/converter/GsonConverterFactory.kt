package com.brinotia.bitpush.converter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Reads every reply body as JSON of the declared type. Requests are form fields or multipart
 * parts, so there is no request body converter.
 */
class GsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        val adapter: TypeAdapter<*> = gson.getAdapter(TypeToken.get(type))
        return Converter<ResponseBody, Any?> { body ->
            body.use { adapter.read(gson.newJsonReader(it.charStream())) }
        }
    }

    companion object {
        @JvmStatic
        fun create() = GsonConverterFactory(Gson())
    }
}

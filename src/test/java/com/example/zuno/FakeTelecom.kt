package com.example.zuno

import android.net.Uri
import android.telecom.Call
import android.telecom.InCallAdapter
import android.telecom.Phone
import com.example.zuno.feature.call.service.ZunoInCallService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.lang.reflect.Proxy

/**
 * Telecom's end of calls handed to the in-call service: each call's in-call adapter records what
 * the app asks of it, by method name.
 */
class FakeTelecom {
    val requests = mutableListOf<String>()
    val service: ZunoInCallService by lazy { Robolectric.setupService(ZunoInCallService::class.java) }
    private val liveCalls = mutableListOf<Call>()

    /** A call handed to the service, as telecom does through its phone. */
    fun addCall(number: String, state: Int): Call {
        val call = newCall(number, state)
        shadowOf(service).addCall(call)
        service.onCallAdded(call)
        liveCalls += call
        return call
    }

    fun setState(call: Call, state: Int) {
        shadowOf(call).setState(state)
        shadowOf(call).triggerStateChanged(state)
    }

    fun removeCall(call: Call) {
        shadowOf(service).removeCall(call)
        service.onCallRemoved(call)
        liveCalls -= call
    }

    /** The call session is process-wide, so calls still up at a test's end are removed. */
    fun endCalls() = liveCalls.toList().forEach { removeCall(it) }

    @Suppress("UNCHECKED_CAST")
    private fun newCall(number: String, state: Int): Call {
        val adapterInterface = Class.forName("com.android.internal.telecom.IInCallAdapter") as Class<Any>
        val binder = Proxy.newProxyInstance(adapterInterface.classLoader, arrayOf(adapterInterface)) { _, method, _ ->
            requests += method.name
            null
        }
        val adapter = ReflectionHelpers.callConstructor(InCallAdapter::class.java, ClassParameter(adapterInterface, binder))
        val call = ReflectionHelpers.callConstructor(
            Call::class.java,
            ClassParameter(Phone::class.java, null),
            ClassParameter(String::class.java, "call-$number"),
            ClassParameter(InCallAdapter::class.java, adapter),
            ClassParameter(Int::class.javaPrimitiveType, state),
            ClassParameter(String::class.java, "com.example.zuno"),
            ClassParameter(Int::class.javaPrimitiveType, 35)
        )
        val details = Shadow.newInstanceOf(Call.Details::class.java)
        ReflectionHelpers.setField(details, "mHandle", Uri.fromParts("tel", number, null))
        shadowOf(call).setDetails(details)
        return call
    }
}

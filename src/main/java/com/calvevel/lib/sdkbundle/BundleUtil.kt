/*
 * Converts an Android Bundle to a JSONObject and back, keeping enough type information to rebuild
 * typed values. getJson sends each bundle value through wrapValue, which turns it into plain JSON
 * or into a tagged JSONObject or JSONArray whose reserved "_clazz" keys name the kind and the
 * class. fromJson reverses this through fillBundle, putValue and unwrapValue: unwrapValue reads
 * the tags and rebuilds the object, then putValue picks the typed Bundle setter. Arrays and
 * collections carry a leading type entry, and nested bundles and sparse arrays recurse through the
 * same functions. Parcelables and Serializables travel as Base64 text, and most failures become
 * null or a missing key rather than an exception.
 */
package com.calvevel.lib.sdkbundle

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import android.util.Log
import android.util.Size
import android.util.SizeF
import android.util.SparseArray
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.lang.reflect.Constructor
import java.lang.reflect.Array as ReflectArray
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Stateless singleton, so every call works only on its arguments and the functions can be called
 * in any order.
 */
object BundleUtil {
    const val TAG = "BundleUtil"

    /**
     * Keys of a wrapped SparseArray: the type key holds the class name of the first value (or
     * NULL_STRING), and the class key holds the JSONArray of key/value rows. unwrapValue only
     * checks that the type key is non-empty.
     */
    const val SPARSE_ARRAY_TYPE = "_clazzSparseArray"
    const val SPARSE_ARRAY_CLASS = "_clazzSparseArray_Class"
    const val SPARSE_ARRAY_KEY = "_clazzSparseArray_Key"
    const val SPARSE_ARRAY_VALUE = "_clazzSparseArray_Value"

    /**
     * Keys of a wrapped nested Bundle: the type key holds the Bundle class name and the class key
     * holds the nested JSON from getJson.
     */
    const val BUNDLE_TYPE = "_clazzBundle"
    const val BUNDLE_CLASS = "_clazzBundle_CLASS"

    /**
     * Keys of a Java-serialized value: the class name, and the Base64 text produced by
     * serializeToString.
     */
    const val SERIALIZABLE_TYPE = "_clazzSerializable"
    const val SERIALIZABLE_CLASS = "_clazzSerializable_Class"

    /**
     * Keys of the type entry that leads every wrapped array or collection. ARRAY_IS_ARRAY decides
     * whether unwrapValue rebuilds an array or an ArrayList.
     */
    const val ARRAY_TYPE = "_clazzArray"
    const val ARRAY_IS_ARRAY = "_clazzArray_IsArray"

    /**
     * Keys of a boxed scalar, String, Size or SizeF: the class name, and the value itself, which
     * is read back as text.
     */
    const val OBJECT_TYPE = "_clazzObject"
    const val OBJECT_CLASS = "_clazzObject_Class"

    /**
     * Keys of a Parcelable: the class name, and the Base64 of its marshalled Parcel bytes.
     */
    const val PARCELABLE_TYPE = "_clazzParcelable"
    const val PARCELABLE_CLASS = "_clazzParcelable_Class"

    /**
     * Type name written when there is no first element to take a class from, as with an empty
     * collection or a null first entry.
     */
    const val NULL_STRING = "null"


    /**
     * Writes each row of the sparse array as an object holding a wrapped key and a wrapped value,
     * in index order. Keys are Ints, so wrapValue turns each key into an object wrapper, and
     * jsonArrayToSparseArray later unwraps it back to an Int.
     */
    private fun sparseArrayToJson(ss: SparseArray<*>, elementClazz: String): JSONObject {
        val sparseJson = JSONObject().apply {
            put(SPARSE_ARRAY_TYPE, elementClazz)
        }
        val jSparse = JSONArray()

        val size = ss.size()

        fun addRow(id: Int) {
            val key = ss.keyAt(id)
            val value = ss.valueAt(id)

            jSparse.put(JSONObject().apply {
                put(SPARSE_ARRAY_KEY, wrapValue(key))
                put(SPARSE_ARRAY_VALUE, wrapValue(value))
            })

        }
        for (i in 0 until size) addRow(i)

        sparseJson.put(SPARSE_ARRAY_CLASS, jSparse)
        return sparseJson
    }

    /**
     * Inverse of wrapValue: maps JSON produced by wrapValue, or plain JSON scalars, back to Kotlin
     * and Android objects. Recursion handles nested arrays, bundles and sparse arrays. A wrapped
     * array's type entry unwraps to a TypeList, which the JSONArray branch uses to build its
     * container.
     */
    private fun unwrapValue(value: Any?): Any? {
        var result: Any? = null
        result = when (value) {
            null, JSONObject.NULL -> {
                null
            }

            is JSONArray -> {
                // The first element of a wrapped array is a TypeList describing the element type
                var resultArray: Any? = null
                // max is the element count without the leading type entry. For [type, 3, 7] the
                // length is 3 and max is 2, so an array gets two slots.
                var isArray = false
                val max = value.length() - 1
                val length = value.length()

                for (pos in 0 until length) {
                    try {
                        val item = unwrapValue(value.get(pos))
                        if (item is TypeList) {
                            val typeInfo = item
                            isArray = typeInfo.isArray
                            resultArray = try {
                                // Matches on the lowercased simple name, so both the boxed and the
                                // primitive spelling hit the same branch. For example
                                // "java.lang.Integer" gives "integer", which matches
                                // Integer::class.java. Any other class name gets a Parcelable
                                // array when an array is wanted.
                                when (Class.forName(typeInfo.typeListName).simpleName.lowercase()) {
                                    Boolean::class.java.simpleName.lowercase() ->
                                        if (typeInfo.isArray) arrayOfNulls<Boolean>(max) else ArrayList<Any?>()
                                    Int::class.java.simpleName.lowercase(),
                                    Integer::class.java.simpleName.lowercase() ->
                                        if (typeInfo.isArray) arrayOfNulls<Int>(max) else ArrayList<Any?>()
                                    String::class.java.simpleName.lowercase() ->
                                        if (typeInfo.isArray) arrayOfNulls<String>(max) else ArrayList<Any?>()
                                    Byte::class.java.simpleName.lowercase() ->
                                        if (typeInfo.isArray) arrayOfNulls<Byte>(max) else null
                                    Double::class.java.simpleName.lowercase() ->
                                        if (typeInfo.isArray) arrayOfNulls<Double>(max) else ArrayList<Any?>()
                                    Long::class.java.simpleName.lowercase() ->
                                        if (typeInfo.isArray) arrayOfNulls<Long>(max) else ArrayList<Any?>()
                                    Float::class.java.simpleName.lowercase() ->
                                        if (typeInfo.isArray) arrayOfNulls<Float>(max) else ArrayList<Any?>()
                                    Character::class.java.simpleName.lowercase(),
                                    Char::class.java.simpleName.lowercase() ->
                                        if (typeInfo.isArray) arrayOfNulls<Char>(max) else null
                                    Short::class.java.simpleName.lowercase() ->
                                        if (typeInfo.isArray) arrayOfNulls<Short>(max) else ArrayList<Any?>()
                                    null.toString() ->
                                        if (typeInfo.isArray) arrayOfNulls<Any>(max) else ArrayList<Any?>()
                                    else ->
                                        if (typeInfo.isArray) arrayOfNulls<Parcelable>(max) else ArrayList<Any?>()
                                }
                            } catch (cnfe: ClassNotFoundException) {
                                // A name that does not load, such as NULL_STRING from an empty or
                                // null-first source, falls back to Any slots or a plain list.
                                if (typeInfo.isArray) arrayOfNulls<Any>(max) else ArrayList<Any?>()
                            }
                        } else if (item != null) {
                            // Elements seen before a TypeList, and null elements, are not stored.
                            // A null array element leaves its slot null, and a null list element
                            // is skipped.
                            if (resultArray != null) {
                                if (isArray) {
                                    // Array slots are shifted by one because of the leading type entry
                                    @Suppress("UNCHECKED_CAST")
                                    (resultArray as Array<Any?>)[pos - 1] = item
                                } else {
                                    @Suppress("UNCHECKED_CAST")
                                    (resultArray as ArrayList<Any?>).add(item)
                                }
                            }
                        }
                    } catch (je: JSONException) {
                        // A failing element is skipped and the loop carries on with the rest. For
                        // example, a String stored into an Int array raises ArrayStoreException.
                        je.message
                    } catch (ase: ArrayStoreException) {
                        ase.message
                    }
                }
                resultArray
            }
            is JSONObject -> {
                // optString yields "" for a missing tag, so exactly the tags that are present mark
                // the kind. An object carrying none of them unwraps to null.
                val parcelableType = value.optString(PARCELABLE_TYPE)
                val serializableType = value.optString(OBJECT_TYPE)
                val objectSerializableType = value.optString(SERIALIZABLE_TYPE)
                val bundleType = value.optString(BUNDLE_TYPE)
                val arrayType = value.optString(ARRAY_TYPE)
                val sparsearrayType = value.optString(SPARSE_ARRAY_TYPE)

                // The sparse array tag is tested first. The object-wrapper tag, held here in
                // serializableType, is tested before the Parcelable, Bundle, serialized and
                // array-type tags.
                if (sparsearrayType == "") {
                    if (serializableType != "") {
                        // Size, SizeF and Char need special handling; other types are built from their String value

                        val objStringValue = try {
                            // getString turns any stored value into its text, so a boxed 42 comes
                            // back as "42" for the constructors below.
                            value.getString(OBJECT_CLASS)
                        } catch (je: JSONException) {
                            je.message
                            null
                        }

                        // Compares against full class names in lower case. Every branch returns,
                        // so control never reaches the Parcelable check from here.
                        when (serializableType.lowercase()) {
                            "null" -> {
                                return null
                            }
                            Size::class.java.name.lowercase() -> {
                                // Size and SizeF are rebuilt from their text form, for example
                                // "1920x1080".
                                return Size.parseSize(objStringValue)
                            }
                            SizeF::class.java.name.lowercase() -> {
                                return SizeF.parseSizeF(objStringValue)
                            }
                            // Character is built from the first char of the stored text.
                            Character::class.java.name.lowercase(), Char::class.java.name.lowercase() -> {
                                return try {
                                    val cClass = Class.forName(serializableType)
                                    val charConstructor: Constructor<*>? =
                                        cClass.getDeclaredConstructor(Char::class.java)

                                    charConstructor?.isAccessible = true
                                    charConstructor?.newInstance(objStringValue?.toCharArray()?.get(0))
                                } catch (exception: Exception) {
                                    exception.message
                                    null
                                }
                            }
                            else -> {
                                // Other scalars are rebuilt through a one-String constructor, for
                                // example java.lang.Integer("42") or java.lang.Boolean("true").
                                // Any failure returns null.
                                try {
                                    val cClass = Class.forName(serializableType)
                                    val stringConstructor: Constructor<*>? =
                                        cClass.getDeclaredConstructor(String::class.java)

                                    stringConstructor?.isAccessible = true
                                    return stringConstructor?.newInstance(*arrayOf(objStringValue))
                                } catch (exception: Exception) {
                                    exception.message
                                    return null
                                }
                            }
                        }
                    }
                    if (parcelableType != "") {
                        val objStringValue = try {
                            value.getString(PARCELABLE_CLASS)
                        } catch (je: JSONException) {
                            je.message
                            null
                        }

                        // Decodes the Base64 bytes written by parcelableToJson.
                        val parcelBytes = Base64.decode(objStringValue, Base64.DEFAULT)
                        val parcel = Parcel.obtain()

                        return try {
                            parcel.unmarshall(parcelBytes, 0, parcelBytes.size)
                            // unmarshall leaves the read position at the end of the data, so it
                            // must be reset before the object is read.
                            parcel.setDataPosition(0)
                            val cClass = Class.forName(parcelableType)
                            // Tries a constructor that takes a Parcel first. If there is none, it
                            // falls back to the class's public static CREATOR field.
                            val creator: Constructor<*>? = try {
                                cClass?.getDeclaredConstructor(Parcel::class.java)
                            } catch (nsme: NoSuchMethodException) {
                                null
                            }
                            creator?.isAccessible = true
                            val parcelable = creator?.newInstance(parcel)
                                ?: (cClass.getField("CREATOR").get(null) as Parcelable.Creator<*>).createFromParcel(parcel)
                            parcelable

                        } catch (e: Exception) {
                            e.message
                            null
                        } finally {
                            // Always recycle the parcel after use
                            parcel.recycle()

                        }

                    } else if (bundleType != "") {
                        try {
                            // Nested bundle: recurse through fromJson on the inner JSON written by
                            // getJson.
                            return fromJson(value.getJSONObject(BUNDLE_CLASS))
                        } catch (je: JSONException) {
                            je.message
                            return null
                        }
                    } else if (objectSerializableType != "") {
                        return try {
                            try {
                                // Reverses serializeToString. Any failure, including an unknown
                                // class, yields null.
                                deserializeFromString(value.getString(SERIALIZABLE_CLASS))
                            } catch (je: JSONException) {
                                je.message
                                null
                            }
                        } catch (exception: Exception) {
                            exception.message
                            null
                        }
                    } else if (arrayType != "") {
                        val isArray =
                            value.optBoolean(ARRAY_IS_ARRAY)
                        // A bare type entry unwraps to a TypeList, which has meaning only as the
                        // first element inside the JSONArray branch.
                        return TypeList(arrayType, isArray)
                    } else {
                        null
                    }
                } else {
                    // Custom serialization as SparseArray of Any
                    try {
                        // Rows are rebuilt by jsonArrayToSparseArray. A missing row array falls
                        // through to the null below.
                        return jsonArrayToSparseArray(value.getJSONArray(SPARSE_ARRAY_CLASS))
                    } catch (je: JSONException) {
                        je.message
                    }
                }

                null
            }
            is Boolean -> {
                // Plain JSON scalars, as in hand-written or parsed JSON, are returned unchanged.
                value
            }
            is Byte -> {
                value
            }
            is Char -> {
                value
            }
            is Double -> {
                value
            }
            is Float -> {
                value
            }
            is Int -> {
                value
            }
            is Long -> {
                value
            }
            is Short -> {
                value
            }
            is String -> {
                value
            }
            else -> {
                // Type unmanaged
                null
            }
        }
        return result
    }

    /**
     * Turns one value into something JSONObject.put accepts. The order of checks matters: JSON
     * values pass through, then Collections, arrays, SparseArray, Bundle, Parcelable, scalars with
     * Size and SizeF, and Serializable. Bundle is itself Parcelable and String is Serializable, so
     * the earlier checks keep them from the more general branches. Unknown types and any exception
     * give null.
     */
    private fun wrapValue(value: Any?): Any? {
        var result: Any? = null

        try {
            result = if (value == null) {
                JSONObject.NULL
            } else {
                when (value) {
                    is JSONArray, is JSONObject -> value
                    // An explicit null already wrapped as JSONObject.NULL stays as it is.
                    JSONObject.NULL -> value
                    is Collection<*> -> {
                        var isList = true
                        // An ArrayList records false for ARRAY_IS_ARRAY and so comes back as a
                        // list. Any other Collection records true and comes back as an array.
                        if (value is ArrayList<*>) {
                            isList = false
                        }
                        val firstValue: Any? =
                            if (value.iterator().hasNext()) value.iterator().next() else null
                        // The element type is taken from the first element only. An empty
                        // collection, or a null first element, records NULL_STRING.
                        var typeName = firstValue?.javaClass?.name ?: NULL_STRING
                        iteratorToJsonArray(value.iterator(), isList, typeName)
                    }
                    else -> {
                        if (value.javaClass.isArray) {

                            when (value) {
                                is Array<*> -> {
                                    // Object arrays always record true, so they come back as
                                    // arrays. A separate iterator is taken for the type probe and
                                    // for the copy.
                                    if (value.iterator().hasNext()) {
                                        val firstV = value.iterator().next()
                                        var typeN = firstV?.javaClass?.name ?: NULL_STRING
                                        iteratorToJsonArray(value.iterator(), true, typeN)
                                    } else iteratorToJsonArray(
                                        value.iterator(),
                                        true,
                                        NULL_STRING
                                    )
                                }
                                else -> {
                                    val firstValue: Any? = try {
                                        // Reflection boxes primitive elements, so int[]{3, 7}
                                        // records "java.lang.Integer". An empty primitive array
                                        // throws here and records NULL_STRING.
                                        ReflectArray.get(value, 0)
                                    } catch (IAE: ArrayIndexOutOfBoundsException) {
                                        null
                                    }
                                    var typeName = firstValue?.javaClass?.name ?: NULL_STRING
                                    arrayToJson(value, typeName)
                                }
                            }
                        } else if (value is SparseArray<*>) {
                            if (value.size() > 0) {
                                val innerElement = value[value.keyAt(0)]
                                // The element class comes from the value at index 0. An empty
                                // sparse array still writes NULL_STRING, which is non-empty, so
                                // unwrapValue recognises it.
                                val elementClazzName = innerElement?.javaClass?.name ?: NULL_STRING

                                sparseArrayToJson(value, elementClazzName)
                            } else {

                                sparseArrayToJson(value, NULL_STRING)

                            }
                        } else if (value is Bundle) {
                            val bundleJson = JSONObject()
                            bundleJson.put(BUNDLE_TYPE, value.javaClass.name)
                            // Recurses through getJson for the nested bundle.
                            bundleJson.put(BUNDLE_CLASS, getJson(value))
                            bundleJson
                        } else if (value is Parcelable) {
                            parcelableToJson(value)

                        } else if (value is Boolean
                            || value is Byte
                            || value is Char
                            || value is Double
                            || value is Float
                            || value is Int
                            || value is Long
                            || value is Short
                            || value is String
                            // Special case for Size, SizeF
                            || value is Size
                            || value is SizeF
                        ) {
                            // Scalars are wrapped with their class name, so unwrapValue can
                            // rebuild the exact boxed type instead of the JSON default number
                            // type.
                            objectToJson(value)

                        } else if (value is Serializable) {
                            val jsonObject = JSONObject()
                            jsonObject.put(SERIALIZABLE_TYPE, value.javaClass.name)
                            // May throw when the object graph does not serialize. The catch below
                            // then leaves the result null.
                            jsonObject.put(SERIALIZABLE_CLASS, serializeToString(value))
                            jsonObject
                        } else {
                            null
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // The value is logged and null is returned. getJson puts that null, which drops the
            // key from the JSON.
            Log.e(TAG, "Error in Bundle wrap for element $value", e)
        }
        return result
    }

    /**
     * Builds a fresh Bundle from JSON made by getJson. An exception is logged and stops filling,
     * so the Bundle returned holds the keys filled up to that point.
     */
    fun fromJson(json: JSONObject): Bundle {
        val bundle = Bundle()
        try {
            fillBundle(bundle, json)
        } catch (e: Exception) {
            Log.e(TAG, "from JSON ${e.message}", e)
        }
        return bundle
    }

    /**
     * Returns null for a null bundle. Otherwise every key is wrapped.
     */
    fun getJson(bundle: Bundle?): JSONObject? {
        if (bundle != null) {
            val json = JSONObject()
            for (key in bundle.keySet()) {
                val value = bundle[key]
                try {
                    // A null from wrapValue removes the mapping in org.json, so unsupported values
                    // are silently left out. JSONException is ignored for the same reason.
                    json.put(key, wrapValue(value))
                } catch (ignored: JSONException) {
                }
            }
            return json
        }
        return null
    }

    /**
     * Primitive-array variant of iteratorToJsonArray. It writes the type entry with ARRAY_IS_ARRAY
     * true, then each element wrapped in turn, so the array for int[]{3, 7} has three entries.
     */
    private fun arrayToJson(value: Any, typeName: String): JSONArray {
        val jArray = JSONArray()
        if (value.javaClass.isArray) {
            val length = ReflectArray.getLength(value)
            val typeInfo = JSONObject()
            typeInfo.put(ARRAY_IS_ARRAY, true)
            typeInfo.put(ARRAY_TYPE, typeName)
            jArray.put(typeInfo)
            for (i in 0 until length) {
                val elementValue = ReflectArray.get(value, i)
                val wrap = wrapValue(elementValue)
                jArray.put(wrap)
            }
        } else throw JSONException("Not a primitive array: " + value.javaClass)
        return jArray
    }

    /**
     * Shared layout for object arrays and collections: one type entry at index 0, then each
     * element passed through wrapValue. unwrapValue relies on that first entry to choose the
     * container.
     */
    private fun iteratorToJsonArray(
        iterator: Iterator<*>, isArray: Boolean, typeName: String,
    ): JSONArray {
        val jArray = JSONArray()
        val typeInfo = JSONObject()
        typeInfo.put(ARRAY_IS_ARRAY, isArray)
        typeInfo.put(ARRAY_TYPE, typeName)
        jArray.put(typeInfo)
        while (iterator.hasNext()) {
            jArray.put(wrapValue(iterator.next()))
        }
        return jArray
    }

    /**
     * Standard Java serialization, Base64-encoded with DEFAULT flags so the text can sit in a JSON
     * string.
     */
    @Throws(IOException::class)
    private fun serializeToString(o: Serializable): String {
        val baos = ByteArrayOutputStream()
        val oos = ObjectOutputStream(baos)
        oos.writeObject(o)
        oos.close()
        return android.util.Base64.encodeToString(baos.toByteArray(), android.util.Base64.DEFAULT)
    }

    /**
     * Inverse of serializeToString. It decodes the Base64, then reads one object.
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    private fun deserializeFromString(s: String): Any {
        val byteArray = android.util.Base64.decode(s, android.util.Base64.DEFAULT)
        val objectInputStream = ObjectInputStream(ByteArrayInputStream(byteArray))
        val result = objectInputStream.readObject()
        objectInputStream.close()
        return result
    }

    /**
     * The value itself is stored, not a string. unwrapValue reads it back with getString, so its
     * text must be accepted by the matching constructor or parse call.
     */
    private fun objectToJson(value: Any): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put(OBJECT_TYPE, value.javaClass.name)
        jsonObject.put(OBJECT_CLASS, value)
        return jsonObject
    }

    /**
     * Writes the Parcelable into a pooled Parcel and Base64-encodes the marshalled bytes. The
     * class name is stored separately, because the bytes carry only the object's own fields.
     */
    private fun parcelableToJson(value: Parcelable): JSONObject {
        val jsonObject = JSONObject()

        val typeParcel = value.javaClass.name
        jsonObject.put(PARCELABLE_TYPE, typeParcel)
        val dataParcel = Parcel.obtain()

        try {
            value.writeToParcel(dataParcel, 0)
            val dataParcelBytes = dataParcel.marshall()
            try {
                jsonObject.put(
                    PARCELABLE_CLASS,

                    android.util.Base64.encodeToString(
                        dataParcelBytes,
                        android.util.Base64.DEFAULT
                    )
                )
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
                // If encoding runs out of memory, the type tag is removed too, leaving an empty
                // object, which unwrapValue maps to null.
                jsonObject.remove(PARCELABLE_TYPE)
            }
        } finally {
            // Returns the Parcel to its pool whether or not marshalling succeeded.
            dataParcel.recycle()
        }

        return jsonObject
    }


    /**
     * Rebuilds a SparseArray from the rows written by sparseArrayToJson. A malformed row is
     * skipped, and the remaining rows are still read.
     */
    private fun jsonArrayToSparseArray(ja: JSONArray): SparseArray<Any?> {

        val result = SparseArray<Any?>()

        val size = ja.length()

        if (size > 0) {
            for (idx in 0 until size) {
                try {
                    val rawItem = ja.get(idx)
                    if (rawItem is JSONObject) {
                        val k = unwrapValue(rawItem.opt(SPARSE_ARRAY_KEY))
                        val v = unwrapValue(rawItem.opt(SPARSE_ARRAY_VALUE))

                        // Only rows whose key unwraps to an Int are kept. A repeated key
                        // overwrites the earlier value, so the last one wins.
                        if (k is Int) {
                            result.put(k, v)
                        }
                    }
                } catch (e: Exception) {
                    e.message
                }
            }
        }
        return result
    }

    /**
     * Unwraps one JSON value and stores it under key with the Bundle setter that matches its
     * runtime type. Null or JSON null stores an explicit null String, so the key still exists.
     */
    private fun putValue(destination: Bundle, key: String, value: Any?) {
        val actualValue: Any? = unwrapValue(value)
        if (actualValue != null && actualValue != JSONObject.NULL) {
            when (actualValue) {
                is ArrayList<*> -> {
                    if (actualValue.isNotEmpty()) {
                        // The first element's type decides the setter for the whole list. For
                        // example, ["a", "b"] goes to putStringArrayList.
                        when (actualValue[0]) {
                            is Boolean, is Byte, is Double, is Float -> {
                            }
                            is Int -> {
                                @Suppress("UNCHECKED_CAST")
                                destination.putIntegerArrayList(key, actualValue as ArrayList<Int>?)
                            }
                            is Long, is Short -> {
                            }
                            is String -> {
                                @Suppress("UNCHECKED_CAST")
                                destination.putStringArrayList(key, actualValue as ArrayList<String>)
                            }
                            is Parcelable -> {
                                @Suppress("UNCHECKED_CAST")
                                destination.putParcelableArrayList(
                                    key,
                                    actualValue as ArrayList<Parcelable>?
                                )
                            }
                            else -> {
                                "Else item ${actualValue[0]} key $key"
                            }
                        }
                    } else {
                        // An empty list has no element to inspect, so it is always stored as an
                        // empty String list.
                        destination.putStringArrayList(key, arrayListOf<String>())
                    }
                }
                is Array<*> -> {

                    val actualRawArray = actualValue
                    // The first element decides the typed setter. An Array<Int> of 3 and 7 becomes
                    // an IntArray via putIntArray.
                    if (actualRawArray.isNotEmpty()) {
                        @Suppress("UNCHECKED_CAST")
                        when (actualRawArray[0]) {
                            is Int -> {
                                destination.putIntArray(key, (actualRawArray as Array<Int>).toIntArray())
                            }
                            is Boolean -> {
                                destination.putBooleanArray(
                                    key,
                                    (actualRawArray as Array<Boolean>).toBooleanArray()
                                )
                            }
                            is Byte -> {
                                destination.putByteArray(key, (actualRawArray as Array<Byte>).toByteArray())
                            }
                            is Double -> {
                                destination.putDoubleArray(key, (actualRawArray as Array<Double>).toDoubleArray())
                            }
                            is Float -> {
                                destination.putFloatArray(key, (actualRawArray as Array<Float>).toFloatArray())
                            }
                            is Long -> {
                                destination.putLongArray(key, (actualRawArray as Array<Long>).toLongArray())
                            }
                            is Short -> {
                                destination.putShortArray(key, (actualRawArray as Array<Short>).toShortArray())
                            }
                            is Char -> {

                                destination.putCharArray(key, (actualRawArray as Array<Char>).toCharArray())
                            }
                            is String -> {
                                destination.putStringArray(
                                    key,
                                    (actualRawArray as Array<String>).toList().toTypedArray()
                                )
                            }
                            is Parcelable -> {
                                destination.putParcelableArray(
                                    key,
                                    (actualRawArray as Array<Parcelable>).toList().toTypedArray()
                                )
                            }
                            else -> {
                                "Else item ${actualRawArray[0]} key $key"
                            }
                        }
                    } else {
                        // An empty array is always stored as an empty String array.
                        destination.putStringArray(key, arrayOf())
                    }
                }
                is Bundle -> {
                    // Bundle is matched before Parcelable so it goes through putBundle.
                    destination.putBundle(key, actualValue)
                }
                is SparseArray<*> -> {
                    // Values are stored as Parcelable through an unchecked cast, whatever element
                    // type they were rebuilt with.
                    @Suppress("UNCHECKED_CAST")
                    destination.putSparseParcelableArray(
                        key,
                        actualValue as SparseArray<Parcelable?>?
                    )
                }
                is Parcelable -> {
                    destination.putParcelable(key, actualValue as Parcelable?)
                }
                is Boolean -> {
                    destination.putBoolean(key, actualValue)
                }
                is Byte -> {
                    destination.putByte(key, actualValue)
                }
                is Char -> {
                    destination.putChar(key, actualValue)
                }
                is Double -> {
                    destination.putDouble(key, actualValue)
                }
                is Float -> {
                    destination.putFloat(key, actualValue)
                }
                is Int -> {
                    destination.putInt(key, actualValue)
                }
                is Long -> {
                    destination.putLong(key, actualValue)
                }
                is Short -> {
                    destination.putShort(key, actualValue)
                }
                is String -> {
                    destination.putString(key, actualValue)
                }
                is Size -> {
                    destination.putSize(key, actualValue)
                }
                is SizeF -> {
                    destination.putSizeF(key, actualValue)
                }
                is Serializable -> {
                    // Serializable is matched after the scalar and String branches, so only other
                    // Serializable objects reach putSerializable.
                    destination.putSerializable(key, actualValue)
                }
                else -> {
                    // Any other type is stored as its toString text.
                    destination.putString(key, actualValue.toString())
                }
            }
        } else {
            destination.putString(key, null as String?)
        }
    }
    /**
     * Copies every top-level key of source into destination through putValue. An exception from
     * one key stops the loop and reaches fromJson.
     */
    private fun fillBundle(destination: Bundle, source: JSONObject) {
        val iter = source.keys()
        while (iter.hasNext()) {
            val key = iter.next()
            val value = source[key]
            putValue(destination, key, value)
        }

    }
}

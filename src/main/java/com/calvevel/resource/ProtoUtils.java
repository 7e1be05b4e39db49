/*
 * Serializes protobuf messages to byte streams and turns the set fields of a built message into a
 * slash-separated URL path. extractUrlParams appends each field value, and it passes enum values
 * through toUrlParam. toUrlParam uses a fixed name table only for the TileRequest builder and
 * otherwise falls back to the lower-case enum name. For example, a TileRequest with the number 12
 * and the enum PHOTO_TRAFFIC gives "/12/photo_traffic".
 */
package com.calvevel.resource;

import android.util.Log;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.calvevel.resource.proto.TileRequestProtos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ProtoUtils {
	private static final String TAG = ProtoUtils.class.getSimpleName();

	/**
	 * HashMap containing the url values for the TileRequest proto enums.
	 */
	private static final HashMap<String, String> MAP_TILE_REQUEST_ENUM_PARAMS = new HashMap<String, String>(18);

	static {
		// Keys are TileRequest enum value names and values are the URL path segments; for example,
		// STANDARD_TRANSPORT becomes std_transport.
		MAP_TILE_REQUEST_ENUM_PARAMS.put("STANDARD", "standard");
		MAP_TILE_REQUEST_ENUM_PARAMS.put("PHOTO", "photo");
		MAP_TILE_REQUEST_ENUM_PARAMS.put("HYBRID", "hybrid");
		MAP_TILE_REQUEST_ENUM_PARAMS.put("STANDARD_TRANSPORT", "std_transport");
		MAP_TILE_REQUEST_ENUM_PARAMS.put("PHOTO_TRANSPORT", "photo_transport");
		MAP_TILE_REQUEST_ENUM_PARAMS.put("HYBRID_TRANSPORT", "hybrid_transport");
		MAP_TILE_REQUEST_ENUM_PARAMS.put("STANDARD_TRAFFIC", "std_traffic");
		MAP_TILE_REQUEST_ENUM_PARAMS.put("PHOTO_TRAFFIC", "photo_traffic");
		MAP_TILE_REQUEST_ENUM_PARAMS.put("HYBRID_TRAFFIC", "hybrid_traffic");
		MAP_TILE_REQUEST_ENUM_PARAMS.put("STANDARD_HD", "standard_hd");
		MAP_TILE_REQUEST_ENUM_PARAMS.put("PHOTO_HD", "photo");
		MAP_TILE_REQUEST_ENUM_PARAMS.put("HYBRID_HD", "hybrid_hd");
		MAP_TILE_REQUEST_ENUM_PARAMS.put("STANDARD_TRANSPORT_HD", "std_transport_hd");
		MAP_TILE_REQUEST_ENUM_PARAMS.put("PHOTO_TRANSPORT_HD", "photo_transport_hd");
		MAP_TILE_REQUEST_ENUM_PARAMS.put("HYBRID_TRANSPORT_HD", "hybrid_transport_hd");
		MAP_TILE_REQUEST_ENUM_PARAMS.put("STANDARD_TRAFFIC_HD", "std_traffic_hd");
		MAP_TILE_REQUEST_ENUM_PARAMS.put("PHOTO_TRAFFIC_HD", "photo_traffic_hd");
		MAP_TILE_REQUEST_ENUM_PARAMS.put("HYBRID_TRAFFIC_HD", "hybrid_traffic_hd");
	}

	public static ByteArrayOutputStream toByteArrayOutputStream(final AbstractMessage.Builder<?> builder) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// build() creates the message from the builder's current state before it is written.
			builder.build().writeTo(bos);
		} catch (IOException e) {
			// The IOException is only printed, so the caller still gets the stream and cannot tell
			// that the write failed.
			e.printStackTrace();
		}
		return bos;
	}

	public static ByteArrayOutputStream toByteArrayOutputStream(final Message message) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			message.writeTo(bos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bos;
	}

	/**
	 * Builds a string with the fields of the considered protobuffer object.
	 * @param builder The protobuffer considered.
	 * @return The url params with /field1/field2...
	 */
	public static String extractUrlParams(final AbstractMessage.Builder<?> builder) {
		// getAllFields holds only the fields that are set, so an unset optional field adds no
		// segment to the path.
		final Map<Descriptors.FieldDescriptor, Object> allFields = builder.build().getAllFields();
		final StringBuilder sb = new StringBuilder();
		for (final Object value : allFields.values()) {
			sb.append("/");
			if (value instanceof Descriptors.EnumValueDescriptor) {
				sb.append(toUrlParam(builder.getClass(), (Descriptors.EnumValueDescriptor) value));
			} else {
				// Non-enum values use their string form; a repeated field's value is a List, so it
				// appears as its toString, such as "[1, 2]".
				sb.append(value);
			}
		}
		return sb.toString();
	}

	/**
	 * Apply a client specific mapping for the given enum field, based on the class of the current builder.
	 */
	private static String toUrlParam(final Class<? extends AbstractMessage.Builder> builderClass, final Descriptors.EnumValueDescriptor value) {
		// Only the TileRequest builder has a specific mapping; other builders use the lower-case enum name.
		if (builderClass.equals(TileRequestProtos.TileRequest.Builder.class)) {
			final String newValue = MAP_TILE_REQUEST_ENUM_PARAMS.get(value.getName());
			// An enum name missing from the table is logged as an error, and the lower-case name
			// is used instead.
			if (newValue == null) {
				Log.e(TAG, "No mapping for value:" + value);
				return value.getName().toLowerCase();
			}
			return newValue;
		} else {
			// Any builder other than TileRequest logs a warning on every enum field and uses the
			// lower-case name.
			Log.w(TAG, "Unhandled builder class:" + builderClass);
			return value.getName().toLowerCase();
		}
	}
}
